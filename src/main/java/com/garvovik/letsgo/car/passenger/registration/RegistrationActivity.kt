/*
 * Runs the sign-up flow as a series of fragments placed in android.R.id.content: a request-code
 * screen, a verification screen, then the registration form. Navigation is driven by LiveData
 * events on a RegistrationViewModel, which the fragments share through obtainViewModel. The intent
 * flag for a phone-number update is copied into that view model before any fragment is shown. The
 * presenter is created lazily from registrationFragment, so it must not be read before
 * navigateToRegistrationScreen assigns that fragment.
 */
package com.garvovik.letsgo.car.passenger.registration

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.registration.verification.RequestVerificationCodeFragment
import com.garvovik.letsgo.car.passenger.registration.verification.VerificationCodeFragment

class RegistrationActivity : AppCompatActivity() {
    companion object {
        val TAG: String = RegistrationActivity::class.java.simpleName
    }

    private var registrationFragment: RegistrationFragment? = null

    /**
     * Built once, on first access, around the fragment held at that moment; the !! throws if no
     * registration fragment has been created yet.
     */
    val presenter by lazy {
        RegistrationPresenter(registrationFragment!!, this)
    }

    private val registrationViewModel by lazy {
        obtainViewModel(RegistrationViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyLog.d(TAG, "onCreate")
        setContentView(R.layout.activity_registration)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // A missing extra reads as false, which means a normal registration.
        val forPhoneUpdate = intent.getBooleanExtra("updatePhoneNumber", false)

        registrationViewModel.isForPhoneUpdate = forPhoneUpdate

        setupObservers()

        // On recreation the fragment manager restores the existing fragments, so adding the first
        // screen again would stack a duplicate on top.
        if (savedInstanceState == null) {
            navigateToRequestCodeWithoutBackStack()
        }
    }

    private fun setupObservers() {
        registrationViewModel.navigateToVerification.observe(this, Observer {
            navigateToVerificationScreen()
        })

        registrationViewModel.navigateToRegistration.observe(this, Observer {
            navigateToRegistrationScreen()
        })
    }

    private fun navigateToRegistrationScreen() {
        // Clears every back-stack entry, including the verification screen, so Back from the form
        // cannot return to the code screens.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Assigned before the presenter is touched on the next lines, so its lazy initializer
        // finds a non-null fragment.
        registrationFragment = RegistrationFragment()
        val registrationInteractor = RegistrationInteractor(presenter)
        presenter.setInteractor(registrationInteractor)
        registrationFragment?.also {
            fragmentTransaction.replace(android.R.id.content, it)
        }
        fragmentTransaction.commit()
    }

    private fun navigateToRequestCodeWithoutBackStack() {
        val fragmentTransaction= supportFragmentManager.beginTransaction()
        // No back-stack entry is added, so Back from this screen leaves the activity.
        fragmentTransaction.add(android.R.id.content, RequestVerificationCodeFragment(), "javaClass")
        fragmentTransaction.commit()
    }


    private fun navigateToVerificationScreen() {
        val verificationCodeFragment = VerificationCodeFragment()
        val backStateName = verificationCodeFragment.javaClass.name
        // When a verification entry with this name is already stacked, the stack pops back to it
        // and keeps it (flag 0), and the new instance is dropped; only otherwise is a new entry
        // pushed.
        val fragmentPopped = supportFragmentManager.popBackStackImmediate(backStateName, 0)
        if (!fragmentPopped) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(android.R.id.content, verificationCodeFragment)
            fragmentTransaction.addToBackStack(backStateName)
            fragmentTransaction.commit()
        }
    }
}
