// Stand-in for xUtils 3's org.xutils.common.Callback (request callbacks and cancel handle).
package org.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    interface Cancelable {
        /**
         * Unlike xUtils, which also declares isCancelled(), this stub declares only cancel().
         */
        void cancel();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
