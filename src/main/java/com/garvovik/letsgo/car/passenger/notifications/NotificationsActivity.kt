/*
 * Shows the notification history as a vertical list and switches between a progress bar, the list
 * and an error message by observing the view model's uiState. onCreate sets up the toolbar, an
 * empty adapter, the observer and the retry listener before starting the first fetch. The list
 * stays empty until a Loaded state copies the view model's notifications into the adapter. Tapping
 * the error text repeats the fetch.
 */
package com.garvovik.letsgo.car.passenger.notifications

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.BasicUiState
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel

class NotificationsActivity : AppCompatActivity() {
    /**
     * lazy defers obtainViewModel until first use, which comes in onCreate after super.onCreate
     * has run.
     */
    private val viewModel: NotificationsViewModel by lazy { obtainViewModel(NotificationsViewModel::class.java) }
    var notificationHistoryAdapter: NotificationsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notifications)

        val appbar: AppBarLayout = findViewById(R.id.notificationsAppbar)

        val notificationsToolbar: Toolbar = appbar.findViewById(R.id.notificationsToolbar)
        setupToolbar(notificationsToolbar)
        setupRecyclerView()
        setupObservers()
        setupClickListeners()
        // The fetch starts last, so the adapter that populateData fills and the observer that
        // reacts to state changes are both already in place.
        viewModel.getNotifications()
    }

    private fun setupClickListeners() {

        val errorTextView: TextView = findViewById(R.id.notificationErrorTextView)
        // The error text is also the retry control, so it re-runs the same fetch as onCreate.
        errorTextView.setOnClickListener {
            viewModel.getNotifications()
        }
    }

    private fun setupObservers() {
        viewModel.uiState.observe(this, Observer {
            onUiStateChanged(it)
        })

    }

    private fun onUiStateChanged(uiState: BasicUiState?) {
        // A null state leaves the views exactly as they are.
        uiState ?: return

        val recyclerView: RecyclerView = findViewById(R.id.notificationsRecyclerView)
        val errorTextView: TextView = findViewById(R.id.notificationErrorTextView)
        val progressBar: ProgressBar = findViewById(R.id.notificationProgressBar)

        // All three views are hidden first so that at most one is visible per state; any state not
        // handled below leaves all three hidden.
        makeGone(recyclerView, errorTextView, progressBar)
        when (uiState) {
            BasicUiState.Loading -> {
                progressBar.makeVisible()
            }
            BasicUiState.Loaded -> {
                recyclerView.makeVisible()
                populateData()
            }
            BasicUiState.Error -> {
                errorTextView.makeVisible()
            }
            else -> {}
        }
    }

    private fun populateData() {
        // The whole list is replaced and every row is redrawn on each Loaded state; the safe calls
        // only skip this if setupRecyclerView has not run.
        notificationHistoryAdapter?.entries = viewModel.notifications
        notificationHistoryAdapter?.notifyDataSetChanged()
    }

    private fun setupToolbar(notificationsToolbar: Toolbar) {
        notificationsToolbar.title = getString(R.string.notifications_tab_title)
        setSupportActionBar(notificationsToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupRecyclerView() {
        val recyclerView: RecyclerView = findViewById(R.id.notificationsRecyclerView)
        // The list starts empty, so nothing shows until the first Loaded state.
        val dummyItems = ArrayList<NotificationsDto.NotificationDto>()
        recyclerView.layoutManager = LinearLayoutManager(this@NotificationsActivity)
        notificationHistoryAdapter = NotificationsAdapter(this@NotificationsActivity, dummyItems)
        recyclerView.adapter = notificationHistoryAdapter
    }
}
