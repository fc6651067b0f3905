/*
 * Splash screens get BaseActivity's preference setup in onCreate and nothing more.
 */
package splash

import common.BaseActivity

abstract class SplashBaseActivity : BaseActivity()
