/*
 * Use case that requests an authorization code for a client id, passing the id straight to the
 * shared GoogleAuthRepository and returning its stream unchanged.
 */
package com.galdarix.uhome.seasia.google.domain.usecase;

import android.content.Context;

import com.galdarix.uhome.seasia.google.base.RxUseCase;
import com.galdarix.uhome.seasia.google.data.GoogleAuthDataSource;
import com.galdarix.uhome.seasia.google.data.GoogleAuthRepository;
import com.galdarix.uhome.seasia.google.domain.model.GoogleAuth;

import io.reactivex.Observable;

/**
 * @description: 获取授权信息用例
 */
public class GetAccountCode extends RxUseCase<String, GoogleAuth> {

    private GoogleAuthDataSource dtaSource;

    public GetAccountCode(Context context) {
        // Every GetAccountCode shares the one repository singleton, created from the first context
        // passed.
        this.dtaSource = GoogleAuthRepository.getInstance(context);
    }

    @Override
    protected Observable<GoogleAuth> buildUseCaseObservable(String clientId) {
        return dtaSource.getAccountCode(clientId);
    }
}
