/*
 * Marker callback type that adds nothing to the generic ICallback.
 */
package app.alarm;

import com.galdarix.uhome.usdk.base.api.ICallback;

public interface CommonCallback<R> extends ICallback<R> {

}
