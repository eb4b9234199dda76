/*
 * Routes one click to an action chosen by the integer kind, casting the stored target to the type
 * that kind expects, so a wrong kind and target pair fails with a ClassCastException at click
 * time. Some kinds open settings dialogs, request permissions, copy text, toggle views or start
 * and stop a host scan. Others forward the click to handlers on other widgets. The four
 * floating-action-button kinds (1, 12, 15 and 16) share one debounce record in ChartSettingsState.
 * A fast tap on one of those screens can therefore swallow a tap on another.
 */
package app.di

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.PopupMenu
import com.beltarex.wifilib.ui.activities.MonitoringActivity
import com.beltarex.wifimonitoring.R
import com.yandex.div.core.view2.errors.ErrorView
import com.yandex.div.internal.widget.SelectView
import com.yandex.div.internal.widget.SwitchView
import com.yandex.div.internal.widget.menu.OverflowMenuWrapper
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity

/**
 * Click listener shared by several screens; [kind] selects what a click on [target] does.
 */
class ClickRouter(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as ChartSettingsHost).onSettingsClicked()
            1 -> {
                val fragment = target as ChannelChartFragment
                // Ignore repeated taps on the FAB within 300 ms.
                val currentTimeMillis = System.currentTimeMillis()
                // The debounce time is only updated when a tap is accepted. Example: taps at 1000
                // and 1200 ms drop the second, because 200 is under 300, but a tap at 1350 ms
                // passes, because 350 is not.
                if (R.id.fab == ChartSettingsState.lastClickedViewId &&
                    currentTimeMillis - ChartSettingsState.lastClickTime < 300L
                ) return
                ChartSettingsState.lastClickedViewId = R.id.fab
                ChartSettingsState.lastClickTime = currentTimeMillis
                val activity = fragment.requireActivity()
                // An existing dialog with this tag means one is already shown, so a second one is
                // not stacked on top.
                if (activity.supportFragmentManager.findFragmentByTag("ChannelChartSettingsDialog") != null) return
                ChannelChartSettingsDialog().apply { isCancelable = true }.show(
                    activity.supportFragmentManager,
                    "ChannelChartSettingsDialog",
                )
            }
            2 -> (target as PaletteSettingsHost).onSettingsClicked()
            3 -> {
                val act = target as SearchFieldHolder
                // apply returns the field itself, so onTextCleared runs whenever searchField is
                // non-null, whether or not its text was null.
                act.searchField?.apply {
                    text?.clear()
                }?.let {
                    act.onTextCleared()
                }
            }
            4 -> (target as ConfigLoader).reload()
            5 -> ErrorView.n(target as ErrorView, view)
            6 -> {
                val activity = target as HouseAdBinder
                // The index wraps around the list. Example: index 5 with three entries picks entry
                // 2.
                val appInfo = activity.appInfoList[activity.index % activity.appInfoList.size]
                // The event is logged only when analyticsSink is set. The event itself goes
                // through the shared Firebase instance, not through the sink.
                activity.analyticsSink?.let {
                    val params =
                        Bundle().apply { putString("app", appInfo.name) }
                    FirebaseHolder.firebaseAnalytics.logEvent("house_ad_clicked", params)
                }
                val config = activity.config
                // The primary link is plain concatenation. Example: prefix "p/", path "x" and
                // suffix "?s" give "p/x?s".
                val link = config.prefix + appInfo.path + config.suffix
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    (activity.context as Activity).startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    val fallback = config.fallback
                    // Only reached when no activity handles the primary link. APP_GALLERY builds
                    // its fallback from the app id instead of the path. Only GOOGLE_PLAY_TEST
                    // carries the suffix into the fallback.
                    val data = when (config) {
                        AdConfig.GOOGLE_PLAY_TEST -> buildLinkWithSuffix(fallback, appInfo.path, config.suffix)
                        AdConfig.PLAY -> buildLink(fallback, appInfo.path)
                        AdConfig.APP_GALLERY -> buildLink(fallback, appInfo.id)
                        AdConfig.GOOGLE_PLAY -> buildLink(fallback, appInfo.path)
                    }
                    val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse(data))
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        (activity.context as Activity).startActivity(intent2)
                    } catch (e2: ActivityNotFoundException) {
                        // No app can open the fallback link either; nothing else to try.
                    }
                }
            }
            7 ->
                IntegrationInspectorActivity.n(
                    target as IntegrationInspectorActivity,
                    view,
                )
            8 -> {
                val dialog = target as CopyToClipboardDialog
                // requireArguments throws if the dialog was created without arguments. Either
                // string may still be null if its key is absent.
                val label = dialog.requireArguments().getString("label")
                val value = dialog.requireArguments().getString("value")
                dialog.requireContext().getSystemService(ClipboardManager::class.java)!!
                    .setPrimaryClip(ClipData.newPlainText(label, value))
                // The dialog is dismissed before the confirmation, and the message appears only
                // when a listener is attached.
                dialog.dismissDialog()
                dialog.listener?.let {
                    (it as MonitoringActivity).showMessage(R.string.copied_to_clipboard)
                }
            }
            9 -> {
                val dialog = target as LocationPermissionFragment
                dialog.listener?.let {
                    val activity = it as MonitoringActivity
                    FirebaseHolder.firebaseCrashlytics.log("Requesting location permissions...")
                    // On API 29 and above fine location is requested, below it coarse location.
                    // Request code 0 separates this result from the Wi-Fi request, which uses 1.
                    PermissionHelper.requestPermissions(
                        activity,
                        arrayOf(
                            if (Build.VERSION.SDK_INT >= 29) "android.permission.ACCESS_FINE_LOCATION"
                            else "android.permission.ACCESS_COARSE_LOCATION",
                        ),
                        0,
                    )
                }
                // Dismissal happens even when no listener is attached, so the dialog closes
                // without asking for anything.
                dialog.dismissDialog()
            }
            10 -> (target as ScanHelper).start()
            11 -> {
                val dialog = target as NearbyWifiPermissionFragment
                dialog.listener?.let {
                    val activity = it as MonitoringActivity
                    FirebaseHolder.firebaseCrashlytics.log("Requesting nearby Wi-Fi devices permissions...")
                    PermissionHelper.requestPermissions(
                        activity,
                        arrayOf("android.permission.NEARBY_WIFI_DEVICES"),
                        1,
                    )
                }
                // As with location, the dialog closes whether or not the request was made.
                dialog.dismissDialog()
            }
            12 -> {
                val fragment = target as NetworkListFragment
                // Ignore repeated taps on the FAB within 300 ms.
                val currentTimeMillis = System.currentTimeMillis()
                if (R.id.fab == ChartSettingsState.lastClickedViewId &&
                    currentTimeMillis - ChartSettingsState.lastClickTime < 300L
                ) return
                ChartSettingsState.lastClickedViewId = R.id.fab
                ChartSettingsState.lastClickTime = currentTimeMillis
                val tag = "NetworkListSettingsDialog"
                val dialog = NetworkListSettingsDialog().apply { isCancelable = true }
                // Unlike kinds 1 and 15, this branch does no tag check of its own and leaves
                // duplicate handling to FragmentTransactionHelper.
                FragmentTransactionHelper.showDialog(fragment.requireActivity().supportFragmentManager, dialog, tag)
            }
            13 -> OverflowMenuWrapper.n(target as OverflowMenuWrapper, view)
            14 -> {
                // Toggles between hidden and visible password text, keeping the cursor position.
                val act = target as PasswordFieldHolder
                val editText = act.passwordField ?: return
                // The cursor end is saved before the transformation changes so it can be put back
                // afterwards. A value of -1 means no selection, and restoring is then skipped.
                val selectionEnd = editText.selectionEnd
                val transformation =
                    if (act.passwordField?.transformationMethod is PasswordTransformationMethod) null else PasswordTransformationMethod.getInstance()
                editText.transformationMethod = transformation
                if (selectionEnd >= 0) {
                    editText.setSelection(selectionEnd)
                }
                // Runs after the transformation and selection are in place, so the callback sees
                // the final state.
                act.onTextChanged()
            }
            15 -> {
                val fragment = target as RssiChartFragment
                // Ignore repeated taps on the FAB within 300 ms.
                val currentTimeMillis = System.currentTimeMillis()
                if (R.id.fab == ChartSettingsState.lastClickedViewId &&
                    currentTimeMillis - ChartSettingsState.lastClickTime < 300L
                ) return
                ChartSettingsState.lastClickedViewId = R.id.fab
                ChartSettingsState.lastClickTime = currentTimeMillis
                val activity = fragment
                // This looks up the fragment's parent manager rather than the activity's, so the
                // duplicate check and show use the same manager.
                if (activity.parentFragmentManager.findFragmentByTag("RssiChartSettingsDialog") != null) return
                RssiChartSettingsDialog().apply { isCancelable = true }.show(activity.parentFragmentManager, "RssiChartSettingsDialog")
            }
            16 -> {
                val fragment = target as HostListFragment
                // Ignore repeated taps on the FAB within 300 ms.
                val currentTimeMillis = System.currentTimeMillis()
                if (R.id.fab == ChartSettingsState.lastClickedViewId &&
                    currentTimeMillis - ChartSettingsState.lastClickTime < 300L
                ) return
                ChartSettingsState.lastClickedViewId = R.id.fab
                ChartSettingsState.lastClickTime = currentTimeMillis
                // A tap while scanning acts as cancel: it stops the scan, hides progress and
                // refreshes the buttons without starting anything.
                if (fragment.viewModel().isScanning.get()) {
                    fragment.viewModel().stopScan()
                    fragment.binding!!.progressBar.visibility = View.GONE
                    fragment.updateButtons()
                    return
                }
                fragment.binding!!.progressBar.apply {
                    // Progress is reset to zero before showing so a previous scan's value is not
                    // displayed.
                    progress = 0
                    visibility = View.VISIBLE
                }
                val fab = (fragment.activity as? MonitoringActivity)?.let { a ->
                    a.binding().fab
                }
                // The FAB only exists on MonitoringActivity. Inside any other host activity the
                // icon is left unchanged.
                fab?.setImageResource(R.drawable.ic_cancel)
                val viewModel = fragment.viewModel()
                FirebaseHolder.firebaseCrashlytics.log("Starting scanning...")
                // Only one scan may run at a time.
                if (viewModel.isScanning.compareAndSet(false, true)) {
                    AppExecutors.background.execute(HostScanRunnable(viewModel, 0))
                }
            }
            17 -> {
                val handler = target as HostMenuHandler
                val fragment = handler.holder.fragment

                // The popup is anchored to the tapped view.
                val popup = PopupMenu(fragment.context, view)
                popup.inflate(R.menu.menu_host)

                // Reset name is enabled only when hostNames holds an entry for this host's key.
                popup.menu.findItem(R.id.action_reset_name)
                        .setEnabled(fragment.hostNames.containsKey(handler.hostInfo.key))

                popup.setOnMenuItemClickListener(HostMenuItemListener(fragment, handler))
                popup.show()
            }
            18 -> {
                val holder = target as ExpandableHolder
                // Collapsed and expanded swap with each other. A hidden holder ignores the click.
                when (holder.state) {
                    ExpandState.COLLAPSED ->
                        holder.setState(ExpandState.EXPANDED)
                    ExpandState.EXPANDED ->
                        holder.setState(ExpandState.COLLAPSED)
                    ExpandState.HIDDEN -> return
                }
            }
            19 -> SelectView.o(target as SelectView, view)
            20 -> SwitchView.n(target as SwitchView, view)
            // Kinds 19 to 22 hand the clicked view to static handlers on the target's own class.
            21 -> com.yandex.mobile.ads.impl.f70.a(target as AdClickTarget, view)
            22 -> com.yandex.mobile.ads.impl.s11.a(target as com.yandex.mobile.ads.impl.s11, view)
            else -> com.yandex.mobile.ads.impl.yb.a(target as com.yandex.mobile.ads.impl.yb, view)
        }
    }
}
