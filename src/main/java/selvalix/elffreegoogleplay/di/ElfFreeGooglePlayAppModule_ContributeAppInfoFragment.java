/*
 * Declares an injector subcomponent for AppInfoFragment and puts its factory into the class-keyed
 * map of injector factories. The component's dispatching injector reads that map to inject the
 * fragment.
 */
package selvalix.elffreegoogleplay.di;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import selvalix.mobile.client.ui.appinfofragment.AppInfoFragment;

@dagger.Module(
  subcomponents = ElfFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent.class
)
public abstract class ElfFreeGooglePlayAppModule_ContributeAppInfoFragment {
  private ElfFreeGooglePlayAppModule_ContributeAppInfoFragment() {}

  /**
   * Registers the subcomponent factory under AppInfoFragment.class, so a lookup by that fragment's
   * class resolves to it.
   */
  @Binds
  @IntoMap
  @ClassKey(AppInfoFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(AppInfoFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface AppInfoFragmentSubcomponent extends AndroidInjector<AppInfoFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AppInfoFragment> {}
  }
}
