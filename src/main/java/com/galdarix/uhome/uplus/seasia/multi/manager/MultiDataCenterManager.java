/*
 * Loads the multi data center JSON and answers two questions from it: which real host a request
 * goes to, and which uSDK and analytics settings apply. The JSON comes from persisted storage, a
 * preset asset, or the newest installed download; each source ends in the private string parse,
 * which persists the text, replaces multiDataCenter and rebuilds dataCenterMap and domainsMap.
 * changeHost and the getters only read that shared state and fall back to the given host or
 * built-in defaults when something is missing. initialize must run before the asset and preset
 * paths, which use the stored context.
 */
package com.galdarix.uhome.uplus.seasia.multi.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.loginpatch.AuthHelper;
import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceSelector;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.seasia.baseinit.Log;
import com.galdarix.uhome.uplus.seasia.multi.data.DataCenter;
import com.galdarix.uhome.uplus.seasia.multi.data.IndiaApi4RetainedUsers;
import com.galdarix.uhome.uplus.seasia.multi.data.MultiDataCenter;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 多数据中心管理
 *
 */
public class MultiDataCenterManager {
    private static final String TAG = "MultiDataCenterManager";
    // 多数据中心 key
    private static final String KEY_MULTI_DATA_CENTER_RESOURCE_CONTENT = "multi_data_center_resource_content";
    /**
     * Persistent key; its value is written on every parse and is the first source
     * parseMultiDataCenterResourceFromCache tries.
     */
    private static final String KEY_MULTI_DATA_CENTER_RESOURCE_JSON = "multi_data_center_resource_json";
    // 多数据中心 resourceName
    private static final String MULTI_DATA_CENTER_RES_NAME = "MultiDataCenter";
    // 印度数据中心名称
    private static final String INDIA_DATA_CENTER_NAME = "India";

    /**
     * Compared with both the zone info and the country code strings to pick the India center; any
     * other non-empty value picks Singapore.
     */
    public static final String INDIA_COUNTRY_CODE = "91";
    // 新加坡数据中心名称
    private static final String SINGAPORE_DATA_CENTER_NAME = "Singapore";
    /**
     * Reported as the register country for every retained user, whatever the zone.
     */
    private static final String INDIA_COUNTRY_CODE_ISO = "IN";

    /**
     * domain key 用户注册中心 domain
     */
    private static final String KEY_UPLUG_DOMAIN = "uplugDomain";
    /**
     * These keys are looked up in the chosen center's uSDK.current map; a missing or empty value
     * makes the matching getter return its built-in default.
     */
    private static final String KEY_UPLUG_PORT = "uplugPort";
    private static final String KEY_USER_DOMAIN = "userDomain";
    private static final String KEY_USER_PORT = "userPort";
    private static final String KEY_UWS_DOMAIN = "uwsDomain";
    private static final String KEY_PROFILE_DOMAIN = "profileDomain";
    private static final String KEY_HAIGEEK_DOMAIN = "haigeekDomain";
    /**
     * Looked up in uAnalytics.current rather than uSDK.current.
     */
    private static final String KEY_ANALYTICS_DOMAIN = "uTarce";

    private static final String KEY_CA_TYPE = "CAType";

    /**
     * Application context, set only by initialize and null before it.
     */
    private Context context;
    /**
     * Static and compared-and-set, so onInit runs once for the singleton even when initialize is
     * called from several threads.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Last parsed root; while it is null, changeHost returns every host unchanged.
     */
    private MultiDataCenter multiDataCenter;
    // 数据中心
    private HashMap<String, DataCenter> dataCenterMap=new HashMap<>();
    // 统一域名与其真实域名对应
    private HashMap<String,String> domainsMap=new HashMap<>();
    /**
     * Hash of the last download that triggered a parse; kept only in memory, so it starts empty
     * and the first successful result with a hash always parses.
     */
    private String resourceHashString = "";

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and class loading makes that
     * happen once.
     */
    private static class Singleton {
        static final MultiDataCenterManager INSTANCE = new MultiDataCenterManager();
    }

    private MultiDataCenterManager() {
    }

    public static MultiDataCenterManager getInstance() {
        return MultiDataCenterManager.Singleton.INSTANCE;
    }

    /**
     * Only the first call stores a context; later calls, even with a different context, do
     * nothing.
     */
    public static void initialize(Context context) {
        if (initialized.compareAndSet(false, true)) {
            getInstance().onInit(context);
        }
    }

    private void onInit(Context context) {
        // Keeping the application context avoids holding on to whatever shorter-lived context the
        // caller passed.
        this.context = context.getApplicationContext();
    }

    /**
     * 从缓存中解析多数据中心的资源
     */
    public void parseMultiDataCenterResourceFromCache(){
        // Sources in order: the JSON persisted by the last parse, then the preset asset; if both
        // are empty the current state is left as it is.
        String multiDataCenterResourceJson = UpStorageInjection.INSTANCE.getStorage()
                .getStringValue(KEY_MULTI_DATA_CENTER_RESOURCE_JSON, "");
        if(TextUtils.isEmpty(multiDataCenterResourceJson)){
            multiDataCenterResourceJson = getMultiDataCenterResourceFromAssets();
        }
        if(TextUtils.isEmpty(multiDataCenterResourceJson)){
            return;
        }
        // Malformed JSON makes Gson throw; it is logged here and not passed to the caller.
        try {
            parseMultiDataCenterResource(multiDataCenterResourceJson);
        }catch (Exception e){
            Log.logger().error("MultiDataCenterManager parseMultiDataCenterResourceFromCache error="+e);
        }
    }

    /**
     * 从Assets目录中读取名称以configFile@MultiDataCenter@开头的预制资源文件
     */
    private String getMultiDataCenterResourceFromAssets() {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader br = null;
        try {
            // Scans the PresetResPkg assets folder and uses the first name, in list order, that
            // starts with configFile@MultiDataCenter@.
            String[] fileNames = context.getAssets().list("PresetResPkg");
            if(fileNames==null||fileNames.length==0){
                return "";
            }
            int fileLen = fileNames.length;
            String matchFileName="";
            for(int i=0;i<fileLen;i++){
                String fileName = fileNames[i];
                if(fileName.startsWith("configFile@"+MULTI_DATA_CENTER_RES_NAME+"@")){
                    matchFileName="PresetResPkg/"+fileName;
                    break;
                }
            }
            if(TextUtils.isEmpty(matchFileName)){
                Log.logger().error("MultiDataCenterManager parseMultiDataCenterResourceFromAssets: no matching file found");
                return "";
            }
            // Lines are appended without separators, so the returned text has its line breaks
            // removed.
            InputStream is = this.context.getAssets().open(matchFileName);
            br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            Log.logger().error("MultiDataCenterManager parseMultiDataCenterResourceFromAssets error="+e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }

        }

        return "";
    }

    /**
     * 强制拷贝assets多数据中心，解压安装
     */
    public void syncPresetMultiDataCenterResource(){
        // Asks the resource module to install the preset config package of this name; the result
        // is only logged and nothing is parsed here.
        UpResourceResult res = UpResourceInjection.syncPresetResPkg(context, UpResourceType.CONFIG_FILE,MULTI_DATA_CENTER_RES_NAME);
        if(res!=null){
            Log.logger().debug("MultiDataCenterManager syncPresetMultiDataCenterResource isSuccess="+res.isSuccessful()+", info="+ res.getExtraInfo());
        }
    }

    /**
     * 更新多数据中心的资源，并解析其中的内容
     */
    public void updateMultiDataCenterResource(){
        // 选择要下载的资源，根据type和name
        UpResourceSelector selector = new UpResourceSelector() {
            @Override
            public UpResourceInfo selectFrom(List<UpResourceInfo> notices) {
                // Returns the first notice whose type is the config file type and whose name is
                // MultiDataCenter; null when none matches or the list is empty.
                if( notices!= null && !notices.isEmpty()) {
                    for (UpResourceInfo notice : notices) {
                        String type = notice.getType();
                        String name = notice.getName();
                        if (UpResourceType.CONFIG_FILE.getText().equals(type) && MULTI_DATA_CENTER_RES_NAME.equals(name)) {
                            return notice;
                        }
                    }
                }
                return null;
            }
        };
        UpResourceCallback callback = new UpResourceCallback() {
            // Prompts are ignored.
            public void onPrompt(UpResourcePrompter.PromptAction promptAction) {
            }

            public void onResult(UpResourceResult<UpResourceInfo> upResourceInfoUpResourceResult) {
                Log.logger().debug("MultiDataCenterManager getCommonResource result="+upResourceInfoUpResourceResult);
                // Reparses only on success with a non-empty hash that differs from the last one,
                // so repeated results for the same resource do not rebuild the maps.
                if (upResourceInfoUpResourceResult.isSuccessful()) {
                    UpResourceInfo extraData = upResourceInfoUpResourceResult.getExtraData();
                    if (extraData != null) {
                        String hashStr = extraData.getHashStr();
                        if (TextUtils.isEmpty(hashStr)){
                            return;
                        }
                        if(!hashStr.equals(resourceHashString)) {
                            // The hash is recorded before parsing, and the parse logs its own
                            // errors, so a failed parse is not retried for the same hash.
                            resourceHashString = hashStr;
                            // 解析文件，并配置
                            parseMultiDataCenterResource();
                        }
                    }
                }
            }
        };
        UpResourceListener listener = new UpResourceListener() {
            @Override
            public void onProgressChanged(UpResourceInfo upResourceInfoUpResourceResult, String procName, int progress) {
                Log.logger().debug("MultiDataCenterManager onProgressChanged procName="+procName+", progress="+progress);
            }
        };
        // Starts the fetch; the parse happens in callback, not in this method.
        UpResourceInjection.provideManager().getCommonResource(UpResourceType.CONFIG_FILE, MULTI_DATA_CENTER_RES_NAME,
                selector, callback, listener);
    }

    /**
     * 解析已下载的多数据中心的资源
     */
    public void parseMultiDataCenterResource(){
        Log.logger().debug("MultiDataCenterManager parseMultiDataCenterResource");
        // Reads the newest installed copy of the config; returns quietly when none is installed,
        // its path is empty or the file no longer exists.
        UpResourceInfo latestInstalledInfo = UpResourceInjection.provideManager()
                .getLatestInstalledInfo(UpResourceType.CONFIG_FILE, MULTI_DATA_CENTER_RES_NAME);
        if(latestInstalledInfo==null){
            return;
        }
        String resourcePath = latestInstalledInfo.getPath();
        if(TextUtils.isEmpty(resourcePath)){
            return;
        }
        // 读取已安装的资源文件
        File configFile = new File(resourcePath);
        if(!configFile.exists()){
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader br = null;
        try {
            // Joins lines the same way as the asset read; a read or parse error is logged and the
            // maps from the previous parse stay in use.
            br = new BufferedReader(new FileReader(configFile));
            String line = null;
            while((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            String multiDataCenterResourceJson = stringBuilder.toString();
            parseMultiDataCenterResource(multiDataCenterResourceJson);
        } catch (Exception e) {
            Log.logger().error("MultiDataCenterManager parseMultiDataCenterResource error="+e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析多数据中心的数据，并缓存
     * @param multiDataCenterResourceJson 多数据中心资源的json内容
     */
    private void parseMultiDataCenterResource(String multiDataCenterResourceJson) {
        // Empty text changes nothing, neither storage nor the parsed state.
        if(TextUtils.isEmpty(multiDataCenterResourceJson)){
            return;
        }
        // The raw JSON is stored in memory and persistent storage before Gson parses it; the
        // persisted copy is what the cache path reads first next time.
        UpStorageInjection.INSTANCE.getStorage().putMemoryString(KEY_MULTI_DATA_CENTER_RESOURCE_CONTENT,multiDataCenterResourceJson);
        UpStorageInjection.INSTANCE.getStorage().putStringValue(KEY_MULTI_DATA_CENTER_RESOURCE_JSON,multiDataCenterResourceJson);
        //解析source
        Gson gson = new Gson();
        // Replaces the whole root; fields absent from the JSON stay null, and the code that reads
        // them checks for that.
        multiDataCenter = gson.fromJson(multiDataCenterResourceJson, MultiDataCenter.class);
        Log.logger().debug("MultiDataCenterManager parseMultiDataCenterResource multiDataCenter="+multiDataCenter);
        // 解析域名
        parseDataCenter();
    }

    /**
     * 按实际数据中心切割数据,并建立统一域名与设备域名的对应关系
     */
    private synchronized void parseDataCenter(){
        // A missing root or empty center list leaves the previous maps untouched, since clearing
        // happens only after these checks.
        if(multiDataCenter==null){
            return;
        }
        ArrayList<DataCenter> dataCenters = multiDataCenter.dataCenters;
        if(dataCenters==null||dataCenters.isEmpty()){
            return;
        }
        dataCenterMap.clear();
        domainsMap.clear();
        // Centers without a name are skipped; with duplicate names the later one replaces the
        // earlier in dataCenterMap.
        for (DataCenter dataCenter : dataCenters) {
            String centerName = dataCenter.centerName;
            if(TextUtils.isEmpty(centerName)){
                continue;
            }
            dataCenterMap.put(centerName,dataCenter);
            // 根据sdk环境，生成当前实际的uSDK,uAnalytics，方便下面操作
            if(CommonUtil.isYanshou()){
                // current is set only when both uSDK and uAnalytics exist; otherwise the center
                // keeps current as parsed, null when the JSON has none, and its getters fall back
                // to defaults.
                if(dataCenter.uSDK!=null&&dataCenter.uAnalytics!=null){
                    dataCenter.uSDK.current = dataCenter.uSDK.yanshou;
                    dataCenter.uAnalytics.current = dataCenter.uAnalytics.yanshou;
                }
            }else{
                if(dataCenter.uSDK!=null&&dataCenter.uAnalytics!=null){
                    dataCenter.uSDK.current = dataCenter.uSDK.shengchan;
                    dataCenter.uAnalytics.current = dataCenter.uAnalytics.shengchan;
                }
            }
            // 建立域名对应关系
            HashMap<String, String> domainsCenter = dataCenter.domains;
            if(domainsCenter==null){
                continue;
            }
            // Inverts each center's map to real host to unified key; e.g. Singapore {api: s.host}
            // and India {api: i.host} give s.host to api and i.host to api. A host listed under
            // two keys or centers keeps the last one seen.
            for (String key : domainsCenter.keySet()) {
                domainsMap.put(domainsCenter.get(key),key);
            }
        }
    }

    /**
     * 根据资源中心包含不需要转换的后台域名，不需要转换的接口域名，
     * 更新需要转换的域名
     * @param host 原始域名
     * @param interfaceUrl 接口路径
     * @return 转换后的域名
     */
    public synchronized String changeHost(String host,String interfaceUrl){
        // Any of these missing returns the host untouched, so nothing is rewritten before a parse
        // succeeds.
        if(multiDataCenter==null||TextUtils.isEmpty(host)||TextUtils.isEmpty(interfaceUrl)){
            Log.logger().debug("MultiDataCenterManager changeHost return original host="+host);
            return host;
        }
        // 如果被忽略的接口，直接返回原始
        ArrayList<String> ignoreArr = multiDataCenter.ignore;
        if(ignoreArr!=null){
            for (String ignoredPath : ignoreArr) {
                // Prefix match: an ignored entry /a also skips rewriting for /a/b.
                if(interfaceUrl.startsWith(ignoredPath)){
                    return host;
                }
            }
        }
        // 先判断是否登录
        if(!AuthHelper.isLogin()){
            // 没登录的用户，根据国家码来
            return getHostWithCountry(host);
        }
        // 再判断是否是老用户
        if(isRetainedUser()){
            return getHostWithRetainedUsers(host,interfaceUrl);
        }else{
            // 非老用户的，根据国家，并通过统一域名获取数据中心的后台真实地址
            return getHostWithCountry(host);
        }
    }

    /**
     * 老用户方式获取host实际地址
     */
    private String getHostWithRetainedUsers(String host,String interfaceUrl){
        // Without retained-user rules the request is routed by country code.
        IndiaApi4RetainedUsers indiaApi4RetainedUsers = multiDataCenter.indiaApi4RetainedUsers;
        if(indiaApi4RetainedUsers==null){
            return getHostWithCountry(host);
        }
        // 配置中列出的域名，转换成印度
        ArrayList<String> domain = indiaApi4RetainedUsers.domain;
        if(domain!=null&&!domain.isEmpty()){
            for(String d:domain){
                // Domains must match the host exactly, unlike paths, which match as prefixes.
                if(host.equals(d)){
                    return getIndiaHost(host);
                }
            }
        }
        // 配置中列出的接口，转换成印度
        ArrayList<String> path = indiaApi4RetainedUsers.path;
        if(path!=null&&!path.isEmpty()){
            for(String p:path){
                // Prefix match on the interface path, as with the ignore list.
                if(interfaceUrl.startsWith(p)){
                    return getIndiaHost(host);
                }
            }
        }
        return getHostWithCountry(host);
    }

    /**
     * 印度数据中心录入的真实host
     */
    private String getIndiaHost(String host){
        // Returns the host unchanged when there is no India center or it lists no domains, the host
        // appears in no center, or India lacks that key.
        DataCenter dataCenter = dataCenterMap.get(INDIA_DATA_CENTER_NAME);
        if(dataCenter==null||dataCenter.domains==null){
            return host;
        }
        // 通过当前的域名，找出统一域名对应的真实域名
        String key = domainsMap.get(host);
        // Worked case with the maps above: host s.host gives key api, and India's api value i.host
        // is returned; a key India lacks keeps the host.
        if(!TextUtils.isEmpty(key)){
            // 通过统一域名，找出印度数据中心对应录入的域名地址
            String hostValue = dataCenter.domains.get(key);
            if(!TextUtils.isEmpty(hostValue)){
                return hostValue;
            }
        }
        return host;
    }

    /**
     * 根据国家，并通过统一域名获取数据中心的后台真实地址
     */
    private String getHostWithCountry(String host){
        // Picks the center by country code, not by zone info as the uSDK getters do.
        DataCenter dataCenter = getCurrentDataCenterByCountry();
        if(dataCenter==null){
            return host;
        }
        HashMap<String, String> domains = dataCenter.domains;
        if(domains==null||domains.isEmpty()){
            return host;
        }
        // 通过当前的域名，找出统一域名对应的真实域名
        String key = domainsMap.get(host);
        // Example: country code 91 picks India, so s.host maps to key api and returns i.host; any
        // other non-empty code picks Singapore, whose api value is s.host itself.
        if(!TextUtils.isEmpty(key)){
            // 通过统一域名，找出当前数据中心对应录入的域名地址
            String hostValue = domains.get(key);
            if(!TextUtils.isEmpty(hostValue)){
                return hostValue;
            }else{
                return host;
            }
        }else{
            return host;
        }
    }

    /**
     * 判断是否是老用户，老用户切新服务器
     */
    private boolean isRetainedUser(){
        // No auth data counts as not retained; any identify other than "1", including null, counts
        // as retained.
        AuthData authData = UpUserDomainInjection.provideUserDomain().getAuthData();
        if(authData==null){
            return false;
        }
        String identify = authData.getIdentify();
        return !"1".equals(identify);
    }

    /**
     * 获取当前数据中心uSDK的字符串参数
     */
    private String getUsdkStringParam(String key){
        DataCenter dataCenter = getCurrentDataCenterForUSdk();
        // Empty string when the center, its uSDK or its current map is missing; a missing key
        // yields null, and callers test both with TextUtils.isEmpty.
        return dataCenter!=null&&dataCenter.uSDK!=null&&dataCenter.uSDK.current!=null?dataCenter.uSDK.current.get(key):"";
    }

    /**
     * 获取当前数据中心uAnalytics的字符串参数
     */
    private String getUAnalyticsStringParam(String key){
        // Uses the same center as the uSDK settings, including India for retained users.
        DataCenter dataCenter = getCurrentDataCenterForUSdk();
        return dataCenter!=null&&dataCenter.uAnalytics!=null&&dataCenter.uAnalytics.current!=null?dataCenter.uAnalytics.current.get(key):"";
    }

    /**
     * 获取当前数据中心uSDK的整型参数，取不到或解析失败返回-1
     */
    private int getUsdkIntParam(String key){
        // -1 means missing or not an integer; callers treat any value not above zero as missing,
        // so a configured 0 also falls back.
        int paramValue=-1;
        DataCenter dataCenter = getCurrentDataCenterForUSdk();
        String paramValueStr=dataCenter!=null&&dataCenter.uSDK!=null&&dataCenter.uSDK.current!=null?dataCenter.uSDK.current.get(key):"";
        if(!TextUtils.isEmpty(paramValueStr)){
            try {
                paramValue = Integer.parseInt(paramValueStr);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return paramValue;
    }

    /**
     * 通过时区或登录信息，返回数据中心
     */
    private DataCenter getCurrentDataCenterForUSdk() {
        DataCenter dataCenter=null;
        // Retained users always get India regardless of zone; others are placed by zone info,
        // where a value equal to INDIA_COUNTRY_CODE picks India and any other non-empty value
        // picks Singapore.
        if(isRetainedUser()){
            // 老用户默认用印度环境
            dataCenter = dataCenterMap.get(INDIA_DATA_CENTER_NAME);
        }else{
            String zoneInfo = CountryUtil.getZoneInfo();
            if (TextUtils.isEmpty(zoneInfo)) {
                // No zone info gives null, so every getter falls back to its built-in default.
                return null;
            }
            // 印度时区使用印度数据中心
            if (INDIA_COUNTRY_CODE.equals(zoneInfo)) {
                dataCenter = dataCenterMap.get(INDIA_DATA_CENTER_NAME);
            } else {//other countries
                dataCenter = dataCenterMap.get(SINGAPORE_DATA_CENTER_NAME);
            }
        }
        return dataCenter;
    }

    /**
     * 通过国家码，返回数据中心
     */
    private DataCenter getCurrentDataCenterByCountry() {
        // An empty country code gives null, and getHostWithCountry then returns the host
        // unchanged.
        String zoneInfo = CountryUtil.getCountryCode();
        if (TextUtils.isEmpty(zoneInfo)) {
            return null;
        }
        DataCenter dataCenter;
        // 印度国家码使用印度数据中心
        if (INDIA_COUNTRY_CODE.equals(zoneInfo)) {
            dataCenter = dataCenterMap.get(INDIA_DATA_CENTER_NAME);
        } else {//other countries
            dataCenter = dataCenterMap.get(SINGAPORE_DATA_CENTER_NAME);
        }
        return dataCenter;
    }

    private String getCountryCodeIsoValue() {
        // Retained users report IN; others convert the zone info, and with no zone info the result
        // is WW.
        if (isRetainedUser()) {
            return INDIA_COUNTRY_CODE_ISO;
        } else {
            String value = CountryUtil.getZoneInfo();
            if(!TextUtils.isEmpty(value)){
                return CountryUtil.getCountryCodeIso(value);
            }
        }
        return "WW";
    }

    /**
     * 获取带全球地址的uplug
     */
    public synchronized String getUplugDomain() {
        // synchronized like parseDataCenter, so it never reads dataCenterMap while that map is
        // being rebuilt.
        String paramValue = getUsdkStringParam(KEY_UPLUG_DOMAIN);
        // An empty or missing setting falls back to a built-in host chosen by
        // CommonUtil.isYanshou().
        if(TextUtils.isEmpty(paramValue)){
            if(CommonUtil.isYanshou()){
                return "ys-gw-sea.devicecloud.example";
            }else{
                return "gw-sea.devicecloud.example";
            }
        }
        return paramValue;
    }

    /**
     * 获取带全球连接的端口地址
     */
    public synchronized int getUplugPort() {
        int paramValue = getUsdkIntParam(KEY_UPLUG_PORT);
        // Any port not above zero, including the -1 for missing or unparsable, uses the built-in
        // port.
        if(paramValue>0){
            return paramValue;
        }
        return 56814;
    }

    /**
     * 获取用户中心地址
     */
    public synchronized String getUserDomain(){
        String paramValue = getUsdkStringParam(KEY_USER_DOMAIN);
        // Falls back to the same built-in hosts as getUplugDomain.
        if(TextUtils.isEmpty(paramValue)){
            if(CommonUtil.isYanshou()){
                return "ys-gw-sea.devicecloud.example";
            }else{
                return "gw-sea.devicecloud.example";
            }
        }
        return paramValue;
    }

    /**
     * 获取全球连接的用户中心的端口
     */
    public synchronized int getUserPort() {
        int paramValue = getUsdkIntParam(KEY_USER_PORT);
        // Same fallback rule as getUplugPort, with its own default.
        if(paramValue>0){
            return paramValue;
        }
        return 56815;
    }

    /**
     * uws的域名获取
     */
    public synchronized String getUwsDomain(){
        String paramValue = getUsdkStringParam(KEY_UWS_DOMAIN);
        // Missing setting falls back by CommonUtil.isYanshou(), as the other domain getters do.
        if(TextUtils.isEmpty(paramValue)){
            if(CommonUtil.isYanshou()){
                return "ys-uws-sea.devicecloud.example";
            }else{
                return "uws-sea.devicecloud.example";
            }
        }
        return paramValue;
    }

    /**
     * 标准化模块的域名
     */
    public synchronized String getProfileDomain(){
        String paramValue = getUsdkStringParam(KEY_PROFILE_DOMAIN);
        // Same fallback pattern, with the profile hosts.
        if(TextUtils.isEmpty(paramValue)){
            if(CommonUtil.isYanshou()){
                return "standardcfm-platform-sea-ys.devicecloud.example";
            }else{
                return "standardcfm-sea.devicecloud.example";
            }
        }
        return paramValue;
    }

    /**
     * 平台接口的域名
     */
    public synchronized String getHaigeekDomain(){
        String paramValue = getUsdkStringParam(KEY_HAIGEEK_DOMAIN);
        // Same fallback pattern, with the platform API hosts.
        if(TextUtils.isEmpty(paramValue)){
            if(CommonUtil.isYanshou()){
                return "api-platform-sea-ys.devicecloud.example";
            }else{
                return "api-platform-sea.devicecloud.example";
            }
        }
        return paramValue;
    }

    /**
     * CA类型
     */
    public synchronized int getCAType(){
        int paramValue = getUsdkIntParam(KEY_CA_TYPE);
        // Values not above zero fall back to 1.
        if(paramValue>0){
            return paramValue;
        }
        return 1;
    }

    /**
     * 用户注册地
     */
    public synchronized String getUserRegisterCountryCodeIso() {
        String countryCodeIsoValue = getCountryCodeIsoValue();
        // Covers an empty result from CountryUtil.getCountryCodeIso, which getCountryCodeIsoValue
        // passes through unchanged.
        if(TextUtils.isEmpty(countryCodeIsoValue)){
            countryCodeIsoValue = "WW";
        }
        return countryCodeIsoValue;
    }

    /**
     * 指标分析的域名
     */
    public synchronized String getAnalyticsDomain(){
        // Read from the uAnalytics current map of the same center the uSDK getters use.
        String paramValue = getUAnalyticsStringParam(KEY_ANALYTICS_DOMAIN);
        if(TextUtils.isEmpty(paramValue)){
            if(CommonUtil.isYanshou()){
                return "utrace-sea-ys.devicecloud.example";
            }else{
                return "utrace-sea.devicecloud.example";
            }
        }
        return paramValue;
    }
}
