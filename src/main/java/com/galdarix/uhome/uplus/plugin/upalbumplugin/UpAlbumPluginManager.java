/*
 * Holds one shared set of album providers, an optional analytics hook and the flag that chooses
 * the Flutter or the native album. Actions call init() before use, which reads the AlbumPlugin
 * config once, starts logging and installs the default provider implementations; optInit() does
 * the same without reading config. Setters can replace any provider afterwards, and each getter
 * returns whatever was last set, or null if no init or setter has run yet.
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin;

import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.data.AlbumPluginData;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.impl.AlbumNativeProviderImpl;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.impl.AlbumPermissionProviderImpl;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.impl.AlbumUtilProviderImpl;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.impl.AlbumVdnProviderImpl;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.log.UpAlbumPluginLog;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.provider.AlbumNativeProvider;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.provider.AlbumPermissionProvider;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.provider.AlbumVdnProvider;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.provider.FileUtilProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpAlbumPluginManager {

  /**
   * Holder class: the JVM creates the instance on the first getInstance call, and class
   * initialization makes that creation happen once even when callers race.
   */
  private static final class Singleton {
    private static final UpAlbumPluginManager instance = new UpAlbumPluginManager();
  }

  private UpAlbumPluginManager() {}

  public static UpAlbumPluginManager getInstance() {
    return UpAlbumPluginManager.Singleton.instance;
  }

  private AlbumPermissionProvider permissionProvider;

  private AlbumVdnProvider albumVdnProvider;

  private AlbumNativeProvider albumNativeProvider;

  private FileUtilProvider fileUtilProvider;

  /**
   * Flipped by compareAndSet so the body of init() runs at most once, even across threads; it is
   * separate from isOptInit, so calling both methods builds the providers twice and the later
   * call's instances replace the earlier ones.
   */
  private AtomicBoolean isInit = new AtomicBoolean(false);

  //optInit不读取配置,只初始化日志和provider
  private AtomicBoolean isOptInit = new AtomicBoolean(false);

  /**
   * Defaults to the Flutter album; the first init() overwrites it with the config value when
   * config data exists, and the init overloads can also set it.
   */
  private Boolean useFlutterAlbum = true;

  public AlbumPermissionProvider getPermissionProvider() {
    return permissionProvider;
  }

  public void setPermissionProvider(AlbumPermissionProvider permissionProvider) {
    this.permissionProvider = permissionProvider;
  }

  public AlbumVdnProvider getVdnProvider() {
    return albumVdnProvider;
  }

  public void setVdnProvider(AlbumVdnProvider albumVdnProvider) {
    this.albumVdnProvider = albumVdnProvider;
  }

  public AlbumNativeProvider getAlbumNativeProvider() {
    return albumNativeProvider;
  }

  public void setAlbumNativeProvider(AlbumNativeProvider albumNativeProvider) {
    this.albumNativeProvider = albumNativeProvider;
  }

  public FileUtilProvider getFileUtilProvider() {
    return fileUtilProvider;
  }

  public void setFileUtilProvider(FileUtilProvider fileUtilProvider) {
    this.fileUtilProvider = fileUtilProvider;
  }

  public void init() {
    if (isInit.compareAndSet(false, true)) {
      //获取全局配置中的配置内容
      AlbumPluginData data = UpConfigManager.getInstance().optConfigData("AlbumPlugin", AlbumPluginData.class);
      // Without an AlbumPlugin config entry the flag keeps its current value, which is either the
      // default or a value an init overload set just before.
      if (data != null) {
        useFlutterAlbum = data.useFlutterAlbum;
      }
      UpAlbumPluginLog.initialize();
      setPermissionProvider(new AlbumPermissionProviderImpl());
      setVdnProvider(new AlbumVdnProviderImpl());
      setFileUtilProvider(new AlbumUtilProviderImpl());
      setAlbumNativeProvider(new AlbumNativeProviderImpl());
    }
  }

  public void optInit() {
    if (isOptInit.compareAndSet(false, true)) {
      UpAlbumPluginLog.initialize();
      setPermissionProvider(new AlbumPermissionProviderImpl());
      setVdnProvider(new AlbumVdnProviderImpl());
      setFileUtilProvider(new AlbumUtilProviderImpl());
      setAlbumNativeProvider(new AlbumNativeProviderImpl());
    }
  }

  public Boolean getUseFlutterAlbum() {
    return useFlutterAlbum;
  }

  private GrowingIOInterface growingIOInterface;

  public GrowingIOInterface getGrowingIOInterface() {
    return growingIOInterface;
  }

  /**
   *
   * @param useFlutterAlbum 是否使用flutter相册
   */
  public void init(Boolean useFlutterAlbum) {
    // Set before init() so that, on the first call, the config value can still override it; on
    // later calls init() does nothing and this value stands.
    this.useFlutterAlbum = useFlutterAlbum;
    init();
  }

  /**
   * The hook is stored even when init() already ran, so it can be supplied later.
   */
  public void init(GrowingIOInterface growingIOInterface) {
    this.growingIOInterface = growingIOInterface;
    init();
  }

  public void init(Boolean useFlutterAlbum, GrowingIOInterface growingIOInterface) {
    this.useFlutterAlbum = useFlutterAlbum;
    this.growingIOInterface = growingIOInterface;
    init();
  }

}
