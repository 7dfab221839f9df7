/*
 * A ViewModel with no state or methods of its own, whose empty constructor is marked for
 * injection.
 */
package selvalix.common.ui.viewmodel

import androidx.lifecycle.ViewModel
import javax.inject.Inject

class ErrorWhichLocksAppViewModel @Inject constructor() : ViewModel()
