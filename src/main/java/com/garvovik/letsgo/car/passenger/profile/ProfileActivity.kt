/*
 * Shows the signed-in passenger's profile and balance, and lets the passenger edit and save
 * details or redeem points. onCreate copies the stored passenger record from the shared
 * PersistentGlobalState into a PassengerData object that the layout binds to, so edits land in
 * that object. It then builds a ProfileInteractor from this activity, a ServerCaller and that same
 * state. Update and redeem clicks are passed to the interactor, and the public methods below put
 * results, errors and balance figures on screen. A single non-cancelable progress dialog is
 * shared, so each result or error method closes it first.
 */
package com.garvovik.letsgo.car.passenger.profile

import android.app.ProgressDialog
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.graphics.Color
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.basenetwork.BaseNetworkView
import com.garvovik.letsgo.car.passenger.commons.Constants
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.androidutilities.logout
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.databinding.ActivityProfileBinding
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import com.garvovik.letsgo.car.passenger.registration.PassengerData
import com.garvovik.letsgo.car.passenger.riderequesting.balance.format
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class ProfileActivity : AppCompatActivity(), BaseNetworkView {

    val persistentGlobalState: PersistentGlobalState = GlobalFactory.getPersistentGlobalState()
    var storedPassengerData: ReceivedPassengerData? = null

    private val profileViewModel by lazy { obtainViewModel(ProfileViewModel::class.java) }
    lateinit var profileInteractor: ProfileInteractor
    lateinit var passengerData: PassengerData

    private var progressDialog: ProgressDialog? = null
    /**
     * The dialog is non-cancelable and indeterminate, so only dismissProgressDialog closes it; a
     * second call replaces the reference without closing the earlier dialog.
     */
    fun showProgressDialog(title: String, message: String = "") {
        progressDialog = ProgressDialog.show(this, title, message).also {
            it.setCancelable(false)
            it.isIndeterminate = true
        }
    }

    /**
     * Does nothing when no dialog was shown or it is already closed, so every error and result
     * method can call it unconditionally.
     */
    fun dismissProgressDialog() = progressDialog?.takeIf { it.isShowing }?.run {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storedPassengerData = persistentGlobalState.passengerData
        // logout is called, but onCreate keeps running, so every field read below is null-safe and
        // becomes null when nothing is stored.
        if (storedPassengerData == null) logout(this)
        // The password slot starts as an empty string; onBackPressed treats a non-empty password
        // as an unsaved change.
        passengerData = PassengerData(
                storedPassengerData?.email, "",
                storedPassengerData?.name, storedPassengerData?.phone,
                storedPassengerData?.is_male, storedPassengerData?.optionalEmail)


        val binding = DataBindingUtil.setContentView<ActivityProfileBinding>(this, R.layout.activity_profile)
        requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        profileInteractor = ProfileInteractor(this
                , ServerCaller()
                , persistentGlobalState
                , this)
        // Binding the same object that updateInfo sends means the interactor receives whatever the
        // passenger typed.
        binding.passengerData = passengerData
        // Points show 0 until a balance result replaces the text.
        findViewById<TextView>(R.id.pointsTextView).text = getString(R.string.points, 0)
        binding.updateInfo.setOnClickListener {
            profileInteractor.updateProfileData(passengerData)
        }

        findViewById<TextView>(R.id.seeTransactionTextView).setOnClickListener {
            startActivity<PaymentHistoryActivity>()
        }

        // The gender label is set once here from the stored value and is not bound.
        binding.gender.setText(if (passengerData.isMale) R.string.male else R.string.female)
        // Both redemption views stay hidden until updateBalance decides which one applies.
        findViewById<TextView>(R.id.redeemPointsTextView).visibility = GONE
        findViewById<TextView>(R.id.redemptionThresholdTextView).visibility = GONE
        findViewById<TextView>(R.id.redeemPointsTextView).setOnClickListener {
            showProgressDialog(getString(R.string.loading))
            profileInteractor.onRedeemButtonClicked()
        }
        binding.toolbar.run {
            title = getString(R.string.profile_titile)
            setTitleTextColor(Color.WHITE)
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
        }
    }

    /**
     * Every network error clears the dialog and overwrites the balance text with the connection
     * error string; only this one also logs the passenger out.
     */
    override fun unauthorized() {
        dismissProgressDialog()
        findViewById<TextView>(R.id.balanceTextView).text = getString(R.string.connection_error)
        logout(this)
    }

    override fun invalidRequest() {
        dismissProgressDialog()
        findViewById<TextView>(R.id.balanceTextView).text = getString(R.string.connection_error)
        Toast.makeText(this, R.string.invalid_request, Toast.LENGTH_SHORT).show()
    }

    override fun unknownError() {
        dismissProgressDialog()
        findViewById<TextView>(R.id.balanceTextView).text = getString(R.string.connection_error)
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show()
    }

    override fun connectionError() {
        dismissProgressDialog()
        findViewById<TextView>(R.id.balanceTextView).text = getString(R.string.connection_error)
        Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show()
    }

    fun onUpdatedSuccessfully() {
        dismissProgressDialog()
        Toast.makeText(this, getString(R.string.profile_updated_successfully), Toast.LENGTH_SHORT).show()
    }

    // Asks for confirmation when the edited profile differs from the stored one.
    override fun onBackPressed() {
        // If no passenger data is stored, this block is skipped and the back press has no effect.
        persistentGlobalState.passengerData?.run {
            // optionalEmail is not compared, so changing only that field leaves without a prompt.
            if (is_male == passengerData.isMale
                    && email == passengerData.email
                    && name == passengerData.name
                    && phone == passengerData.phone
                    && passengerData.password == "") {
                super.onBackPressed()
                return
            }
            alert(getString(R.string.changes_will_be_lost)) {
                positiveButton(getString(R.string.leave_anyway)) {
                    // Runs only after the passenger confirms; without a tap the activity stays
                    // open.
                    super.onBackPressed()
                }
            }.show()
        }
    }

    fun invalidData(invalidEmailMessage: String) {
        dismissProgressDialog()
        Toast.makeText(this, invalidEmailMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * This method does not dismiss the progress dialog, unlike the other result methods.
     */
    fun updateBalance(balanceResponse: BalanceResponse) {
        findViewById<TextView>(R.id.balanceTextView).text = "${balanceResponse.currency} ${balanceResponse.balance.format(2)}"
        findViewById<TextView>(R.id.pointsTextView).text = getString(R.string.points, balanceResponse.points)
        // The comparison is strict: with 100 points and a threshold of 100, the redeem button
        // stays hidden and the threshold message is shown instead.
        if (balanceResponse.points > balanceResponse.redemptionThreshold) {
            findViewById<TextView>(R.id.redeemPointsTextView).visibility = VISIBLE
            findViewById<TextView>(R.id.redemptionThresholdTextView).visibility = GONE
        } else {
            findViewById<TextView>(R.id.redeemPointsTextView).visibility = GONE
            findViewById<TextView>(R.id.redemptionThresholdTextView).text =
                    getString(R.string.redemption_threshold, balanceResponse.redemptionThreshold)
            findViewById<TextView>(R.id.redemptionThresholdTextView).visibility = VISIBLE
        }
    }

    fun onPointsRedeemed(redemptionResponse: RedemptionResponse) {
        dismissProgressDialog()
        Toast.makeText(this, getString(R.string.redeemed_successfully), Toast.LENGTH_SHORT).show()
        // Here the amount comes before Constants.BASE_CURRENCY, while updateBalance puts the
        // response's currency first.
        findViewById<TextView>(R.id.balanceTextView).text = "${redemptionResponse.balance.format(2)} ${Constants.BASE_CURRENCY}"
        findViewById<TextView>(R.id.pointsTextView).text = getString(R.string.points, redemptionResponse.points)
        // The redeem button is hidden after success, but the threshold message is not shown again
        // until updateBalance runs.
        findViewById<TextView>(R.id.redeemPointsTextView).visibility = GONE
    }

    fun onPointsCannotBeRedeemed() {
        dismissProgressDialog()
        Toast.makeText(this, getString(R.string.failed_to_redeem), Toast.LENGTH_SHORT).show()
    }
}
