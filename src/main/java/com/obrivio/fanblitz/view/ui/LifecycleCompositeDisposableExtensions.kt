package com.obrivio.fanblitz.view.ui

import io.reactivex.disposables.Disposable

//region utils LifecycleCompositeDisposable
operator fun LifecycleCompositeDisposable.plusAssign(disposable: Disposable?) = add(disposable)
//endregion
