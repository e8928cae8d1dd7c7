package com.galdarix.uhome.uplus.foundation.source.seasia;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.source.BaseRepository;

import io.reactivex.Observable;

/**
 * Base of the South-East Asia data sources; calls the region's servers don't offer answer
 * FAILURE.
 */
public abstract class SeAsiaBaseRepository extends BaseRepository {

    protected <T> Observable<UpBaseResult<T>> createUnsupportedObservable(T data) {
        return Observable.just(new UpBaseResult<>(UpBaseCode.FAILURE, data, null, "unsupported in SE Asia"));
    }
}
