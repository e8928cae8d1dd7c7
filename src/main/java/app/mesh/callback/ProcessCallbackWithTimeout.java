/*
 * Progress callback that adds page-and-size progress reports and a timeout check.
 */
package app.mesh.callback;

import com.galdarix.uhome.usdk.base.api.IProcessCallback;

public interface ProcessCallbackWithTimeout<P, R> extends IProcessCallback<P, R> {

    void onProgress(int page, int size);

    boolean isTimeout();
}
