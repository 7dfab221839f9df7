/*
 * Declares an empty Dagger module that contributes no bindings at all.
 */
package selvalix.googleplay.di

import dagger.Module

@Module
class LeanGooglePlayBillingModule
