/*
 * Routes the model calls made through a shared ModelDelegate to a MainModelAccess handed in by
 * setMainModelAccess. Each override passes its arguments and result straight through.
 * setMainModelAccess must run first, because reading the lateinit field before that throws
 * UninitializedPropertyAccessException.
 */
package ee.syrenor.holder

import com.squareup.otto.Bus
import ee.syrenor.inter.FeatureClubModelAccess
import ee.syrenor.ui.contract.DeviceInfoProvider
import ee.syrenor.ui.contract.ErrorFormatter
import ee.syrenor.ui.contract.ErrorMessageProvider
import ee.syrenor.ui.contract.MainModelAccess
import ee.syrenor.ui.contract.ThemeColorProvider
import java.math.BigDecimal

class ModelDelegate : FeatureClubModelAccess {

    private lateinit var mainModelAccess: MainModelAccess

    override fun getItemCount(index: Int): Int {
        // Only objects that also implement FeatureClubModelAccess can answer item counts, so any
        // other target gets IllegalAccessError. The explicit cast is needed because a mutable
        // property cannot be smart-cast.
        if (mainModelAccess is FeatureClubModelAccess) {
            return (mainModelAccess as FeatureClubModelAccess).getItemCount(index)
        }

        throw IllegalAccessError("Can't access this method from this level!")
    }

    override fun updateFlag(flag: Boolean): Boolean {
        return mainModelAccess.updateFlag(flag)
    }

    override fun getSessionToken(): String? {
        return mainModelAccess.getSessionToken()
    }

    override fun getDeviceInfo(): DeviceInfoProvider {
        return mainModelAccess.getDeviceInfo()
    }

    override fun getBalance(): BigDecimal {
        return mainModelAccess.getBalance()
    }

    override fun getErrorMessageProvider(): ErrorMessageProvider {
        return mainModelAccess.getErrorMessageProvider()
    }

    override fun getErrorFormatter(): ErrorFormatter {
        return mainModelAccess.getErrorFormatter()
    }

    override fun setRequestState(requestTag: String, isRunning: Boolean) {
        mainModelAccess.setRequestState(requestTag, isRunning)
    }

    override fun logEvent(event: Any) {
        mainModelAccess.logEvent(event)
    }

    override fun logError(error: Any) {
        mainModelAccess.logError(error)
    }

    override fun getThemeColorProvider(): ThemeColorProvider {
        return mainModelAccess.getThemeColorProvider()
    }

    override fun getComponent(): Bus {
        return mainModelAccess.getComponent()
    }

    /**
     * Calling this again replaces the target, so later calls go to the newest object.
     */
    fun setMainModelAccess(mainModelAccess: MainModelAccess) {
        this.mainModelAccess = mainModelAccess
    }

    companion object Instance {

        private var instance: ModelDelegate? = null

        /**
         * Creates the delegate on the first call and returns that same object afterwards.
         */
        fun obtain(): ModelDelegate {
            if (instance == null) {
                instance = ModelDelegate()
            }

            return instance!!
        }
    }
}
