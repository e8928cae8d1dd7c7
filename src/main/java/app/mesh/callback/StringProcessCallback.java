/*
 * Progress callback that also supplies a string key on request.
 */
package app.mesh.callback;

import com.galdarix.uhome.usdk.base.api.IProcessCallback;

public interface StringProcessCallback<P, R> extends IProcessCallback<P, R> {

    String getKey();
}
