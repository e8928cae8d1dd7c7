/*
 * Defines the two sides of the resource download page: the Presenter takes requests to prepare or
 * cancel a resource, and the View is told each stage, the progress and the outcome.
 */
package com.galdarix.uhome.uplus.resource.presentation.download;

import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

interface UpResourceDownloadContract {

    interface View {

        /**
         * The presenter calls this with a failure result, carrying no data, when the page should
         * close without reaching the target.
         */
        void hideCurrentPage(UpResourceResult<UpResourceInfo> result);

        void goToSelectResourceVersionPage();

        void showTargetPage(UpResourceResult<UpResourceInfo> result);

        void showProgress(int progress);

        void showInstallInfo();

        void showRequestInfo();

        void showMissingInfo();

        void showInstallFailed(String message);

        void showRequestFailed();

        void showTaskCanceled();

        void showStartTaskFailed();
    }

    interface Presenter {

        /**
         * An empty version means the newest local info; a null type or empty name is reported
         * through showMissingInfo.
         */
        void prepareResource(UpResourceType type, String name, String version);

        void cancelDownload();
    }
}
