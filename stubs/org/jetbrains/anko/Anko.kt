// Stand-in for Anko (anko-commons / anko-sdk; no registry serves it): only the members this app
// calls, each doing its real work on Android's own classes.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

abstract class AlertBuilder<out D : DialogInterface>(val ctx: Context) {
    var title: CharSequence? = null
    var message: CharSequence? = null
    var isCancelable: Boolean = true
        @JvmName("changeCancelable") set

    fun setCancelable(value: Boolean) { isCancelable = value }

    /** The dialog's content view. */
    abstract fun setView(view: View)
    abstract fun positiveButton(buttonText: String, onClicked: (dialog: D) -> Unit)
    abstract fun negativeButton(buttonText: String, onClicked: (dialog: D) -> Unit)
    abstract fun onCancelled(handler: (dialog: D) -> Unit)
    abstract fun build(): D
    abstract fun show(): D

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: D) -> Unit) =
            positiveButton(ctx.getString(buttonTextResource), onClicked)

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: D) -> Unit) =
            negativeButton(ctx.getString(buttonTextResource), onClicked)
}

/** Builds the dialog's content with the view DSL. */
fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) = setView(FrameLayout(ctx).apply(dsl))

fun AlertBuilder<*>.yesButton(handler: (dialog: DialogInterface) -> Unit) = positiveButton(android.R.string.yes, handler)

fun AlertBuilder<*>.noButton(handler: (dialog: DialogInterface) -> Unit) = negativeButton(android.R.string.no, handler)

/** An [AlertBuilder] over Android's own [AlertDialog]. */
class AndroidAlertBuilder(ctx: Context) : AlertBuilder<AlertDialog>(ctx) {
    private val builder = AlertDialog.Builder(ctx)

    override fun setView(view: View) {
        builder.setView(view)
    }

    override fun positiveButton(buttonText: String, onClicked: (dialog: AlertDialog) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog as AlertDialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: AlertDialog) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog as AlertDialog) }
    }

    override fun onCancelled(handler: (dialog: AlertDialog) -> Unit) {
        builder.setOnCancelListener { handler(it as AlertDialog) }
    }

    override fun build(): AlertDialog {
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
        builder.setCancelable(isCancelable)
        return builder.create()
    }

    override fun show(): AlertDialog = build().apply { show() }
}

fun Context.alert(message: CharSequence, title: CharSequence? = null,
                  init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> =
        AndroidAlertBuilder(this).apply {
            this.title = title
            this.message = message
            init?.invoke(this)
        }

fun Context.alert(messageResource: Int, titleResource: Int? = null,
                  init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> =
        alert(getString(messageResource), titleResource?.let { getString(it) }, init)

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
        AndroidAlertBuilder(this).apply(init)

fun Context.toast(message: Int): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.browse(url: String, newTask: Boolean = false): Boolean = try {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // Also adds NEW_TASK whenever the context is not an Activity, where Anko's browse adds it only
    // when newTask is true.
    if (newTask || this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
    true
} catch (e: ActivityNotFoundException) {
    false
}

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        AnkoInternals.internalStartActivityForResult(this, T::class.java, requestCode, params)

fun Intent.clearTask(): Intent = apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) }

fun Intent.newTask(): Intent = apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

fun Context.dip(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

fun View.dip(value: Int): Int = context.dip(value)

/**
 * An alpha outside 0..255 is masked to its low eight bits, so 0x1FF acts as 0xFF; Anko's own
 * withAlpha rejects such a value.
 */
fun Int.withAlpha(alpha: Int): Int = (alpha and 0xff shl 24) or (this and 0x00ffffff)

/**
 * Reading gives the left padding, while Anko's padding has no getter and throws when read.
 */
var View.padding: Int
    get() = paddingLeft
    set(value) = setPadding(value, value, value, value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.singleLine: Boolean
    get() = maxLines == 1
    set(value) = setSingleLine(value)

private val ViewManager.context: Context
    get() = (this as ViewGroup).context

private fun <T : View> ViewManager.add(view: T, init: T.() -> Unit): T {
    view.init()
    addView(view, view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    return view
}

/** The vertical LinearLayout of [verticalLayout], whose children take LinearLayout params. */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(init: LinearLayout.LayoutParams.() -> Unit): T {
        // Width defaults to MATCH_PARENT here, where Anko's lparams defaults both width and height
        // to WRAP_CONTENT.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply(init)
        return this
    }
}

fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        add(_LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }, init)

fun ViewManager.editText(init: EditText.() -> Unit): EditText = add(EditText(context), init)

fun ViewManager.textView(init: TextView.() -> Unit): TextView = add(TextView(context), init)
