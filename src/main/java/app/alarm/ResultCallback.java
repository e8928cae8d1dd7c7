/*
 * Marker callback type that adds nothing to the generic ICallback.
 */
package app.alarm;

import com.galdarix.uhome.usdk.base.api.ICallback;

public interface ResultCallback<R> extends ICallback<R> {
}
