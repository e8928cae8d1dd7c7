/*
 * Wraps the callback-based PermissionManager check in an RxJava Observable that runs the check
 * once per subscription and emits a single Boolean or an error.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.impl;

import android.content.Context;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.PermissionProvider;
import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.PermissionManager;
import com.galdarix.uhome.uppermission.error.PermissionError;

import io.reactivex.Observable;

import java.util.EnumSet;
import java.util.List;

public class PermissionProviderImpl implements PermissionProvider {
    public PermissionProviderImpl() {
    }

    @Override
    public Observable<Boolean> checkPermissions(Context context, EnumSet<Permission> permissionEnumSet) {
        return Observable.create(
                emitter -> PermissionManager.getInstance().checkPermission(
                        context, permissionEnumSet, new PermissionCallBack() {
                            @Override
                            public void onResult(boolean haveAllGranted, List<String> grantedList,
                                                 List<String> deniedList) {
                                // True when at least one permission was granted, even if others
                                // were denied: with two requested and one granted this emits true,
                                // because haveAllGranted is not consulted.
                                emitter.onNext(!grantedList.isEmpty());
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(PermissionError error) {
                                // Subscribers receive only the error's string form, wrapped in a
                                // plain Throwable.
                                emitter.onError(new Throwable(error.toString()));
                            }
                        }));
    }
}
