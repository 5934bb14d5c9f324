/*
 * Declares the application's Dagger component, which joins four modules into one singleton-scoped
 * graph, and a factory that builds it. The modules are created by hand and handed to the generated
 * DaggerAppComponent builder before build(). That lets each module take the application in its
 * constructor.
 */
package com.obrivio.fanblitz.view.ui

import app.di.AppModule
import app.di.LocalDataModule
import app.di.RepositoryModule
import app.friends.viewmodel.factory.ViewModelFactoryModule
import dagger.Component
import javax.inject.Singleton

@Component(
    modules = [
        AppModule::class,
        LocalDataModule::class,
        RepositoryModule::class,
        ViewModelFactoryModule::class
    ]
)
/**
 * Singleton-scoped bindings are shared only within one built component instance.
 */
@Singleton
interface AppComponent: ApplicationComponent {

    /**
     * The return type is the ApplicationComponent parent, so callers see only what that interface
     * exposes.
     */
    companion object ComponentFactory {

        /**
         * Each call builds a new component; MainApplication's lazy property keeps a single one.
         */
        fun create(application: MainApplication): ApplicationComponent = DaggerAppComponent
            .builder()
            .apply {
                // Every module receives the same application instance.
                setAppModule(AppModule(application))
                setLocalDataModule(LocalDataModule(application))
                setRepositoryModule(RepositoryModule(application))
                setViewModelFactoryModule(ViewModelFactoryModule(application))
            }
            .build()
    }
}
