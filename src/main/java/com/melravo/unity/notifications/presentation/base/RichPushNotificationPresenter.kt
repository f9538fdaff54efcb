/*
 * Builds an Android notification from a push data map and posts it. showNotification takes an id
 * from the clock, gets a builder from the overridable createNotificationBuilder, and posts the
 * result through NotificationManagerCompat. populateNotificationBuilder maps the raw map to
 * PushNotificationData and then takes one of two paths. The rich path downloads up to three images
 * in parallel and fills custom RemoteViews layouts. The standard path uses big-text style with an
 * optional large icon. Both paths then set texts, the status bar icon, the tap intent, the tint,
 * the priority and auto-cancel, and missing images fall back to drawables named in
 * NotificationConfig.
 */
package com.melravo.unity.notifications.presentation.base

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.melravo.unity.notifications.R
import com.melravo.unity.notifications.models.NotificationConfig
import com.melravo.unity.notifications.utils.NotificationsConstants.TAG
import com.melravo.unity.notifications.networking.INetworkService
import com.melravo.unity.notifications.presentation.IPushNotificationPresenter
import com.melravo.unity.notifications.presentation.base.models.PushNotificationBitmaps
import com.melravo.unity.notifications.presentation.base.models.PushNotificationData
import com.melravo.unity.notifications.utils.RemoteViewsExtensions.setImageOrHide
import com.melravo.unity.notifications.utils.RemoteViewsExtensions.setImageViewBitmapOrHide
import com.melravo.unity.notifications.utils.RemoteViewsExtensions.setTextOrHide
import com.melravo.unity.notifications.utils.RetryPolicy
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.supervisorScope

/**
 * Its only state is the two constructor values, which are only read, never changed.
 */
open class RichPushNotificationPresenter constructor(
    private val notificationConfig: NotificationConfig,
    private val networkService: INetworkService
) : IPushNotificationPresenter {

    override suspend fun showNotification(context: Context, data: Map<String, String>): Int? {
        // toInt keeps only the low 32 bits of the millisecond clock, so the id can be negative.
        // The same id is also used as the PendingIntent request code.
        val notificationId = System.currentTimeMillis().toInt()
        val builder = createNotificationBuilder(context, data, notificationId)
        // When the builder is null nothing is posted, and the caller gets null instead of an id.
        if (builder != null) {
            val notification = builder.build()
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.notify(notificationId, notification)
            return notificationId
        }
        return null
    }

    /**
     * By default this creates a builder on the configured channel. Subclasses can override it and
     * return null to stop the notification from being posted.
     */
    open suspend fun createNotificationBuilder(
        context: Context,
        data: Map<String, String>,
        notificationId: Int
    ): NotificationCompat.Builder? =
        populateNotificationBuilder(NotificationCompat.Builder(
            context,
            notificationConfig.channelId
        ), context, data, notificationId)

    protected suspend fun populateNotificationBuilder(
        builder: NotificationCompat.Builder?,
        context: Context,
        data: Map<String, String>,
        notificationId: Int
    ): NotificationCompat.Builder? {
        // A null builder is accepted so that overriding subclasses can pass through one they chose
        // not to create.
        if (builder == null) {
            return null
        }
        // The intent is built from the raw map, not the mapped data, so every payload key reaches
        // the launched activity.
        val pendingIntent = createContentIntent(context, data, notificationId)
        val notificationData = with(PushNotificationDataMapper) { data.toPushNotificationData() }
        // The rich path never sets BigTextStyle, and the standard path never sets custom views.
        if (notificationData.isRichPush) {
            setRichNotification(builder, context, notificationData)
        } else {
            setStandardNotification(builder, notificationData)
        }
        // Texts are set after either path, so the title and body defaults apply to rich and
        // standard notifications alike.
        setTexts(builder, notificationData, notificationConfig)
        builder.setSmallIcon(getStatusBarIconId(context))
        builder.setContentIntent(pendingIntent)
        builder.color = notificationConfig.defaultStatusBarIconTint
        builder.priority = NotificationCompat.PRIORITY_DEFAULT
        builder.setAutoCancel(true)
        return builder
    }

    private suspend fun setStandardNotification(
        builder: NotificationCompat.Builder,
        data: PushNotificationData
    ) {
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(data.body))
        data.iconUrl?.let {
            // loadBitmap can return null, and the null is passed straight to setLargeIcon.
            val iconBitmap = loadBitmap(it)
            builder.setLargeIcon(iconBitmap)
        }
    }

    private suspend fun setRichNotification(
        builder: NotificationCompat.Builder,
        context: Context,
        data: PushNotificationData
    ) {
        // A null result means an image with a URL failed to load, so the views below use their
        // fallback images.
        val bitmaps = loadBitmaps(data)
        builder.setCustomContentView(getCollapsedView(context, data, bitmaps))
        builder.setCustomBigContentView(getExpandedView(context, data, bitmaps))
    }

    private fun setTexts(
        builder: NotificationCompat.Builder,
        data: PushNotificationData,
        config: NotificationConfig
    ) {
        // Example: a payload with a null title and a config defaultTitle of "News" gives "News".
        // If both title and text end up empty, only a warning is logged and neither is set.
        val title = data.title ?: config.defaultTitle
        val text = data.body ?: config.defaultText
        if (title.isNullOrEmpty() && text.isNullOrEmpty()) {
            Log.w(
                TAG,
                "Push payload title and text are empty or null. Default title " +
                        "and text are also null or empty. Push counter (badge) may not be shown."
            )
        } else {
            builder.setContentTitle(title)
            builder.setContentText(text)
        }
    }

    private fun getCollapsedView(
        context: Context,
        data: PushNotificationData,
        bitmaps: PushNotificationBitmaps?
    ) = RemoteViews(context.packageName, R.layout.push_collapsed).apply {
        setTextOrHide(R.id.collapsed_title, data.title)
        setTextOrHide(R.id.collapsed_text, data.body)
        // The downloaded icon is used only when a URL was given and the bitmap exists. Otherwise
        // the id from getIconId goes to setImageOrHide.
        if (data.iconUrl != null && bitmaps?.iconBitmap != null) {
            setImageViewBitmapOrHide(R.id.collapsed_icon, bitmaps.iconBitmap)
        } else {
            setImageOrHide(R.id.collapsed_icon, getIconId(context))
        }
        // With no collapsed URL, collapsed_image keeps whatever the layout defines. With a URL but
        // no bitmap, the configured background drawable is used if it resolves to a nonzero id.
        if (data.collapsedImageUrl != null && bitmaps?.collapsedImageBitmap != null) {
            setImageViewBitmap(R.id.collapsed_image, bitmaps.collapsedImageBitmap)
        } else if (data.collapsedImageUrl != null) {
            val drawableId = getDrawableResourceId(
                context,
                notificationConfig.defaultCollapsedBackgroundName
            )
            if (drawableId != 0) {
                setImageViewResource(R.id.collapsed_image, drawableId)
            }
        }
    }

    private fun getExpandedView(
        context: Context,
        data: PushNotificationData,
        bitmaps: PushNotificationBitmaps?
    ): RemoteViews? =
        if (data.expandedImageUrl.isNullOrEmpty()) {
            null
        } else if (bitmaps?.expandedImageBitmap != null) {
            RemoteViews(context.packageName, R.layout.push_expanded).apply {
                setImageViewBitmap(R.id.expanded_image, bitmaps.expandedImageBitmap)
            }
        } else {
            val drawableId = getDrawableResourceId(
                context,
                notificationConfig.defaultExpandedBackgroundName
            )
            if (drawableId > 0) {
                RemoteViews(context.packageName, R.layout.push_expanded).apply {
                    setImageViewResource(R.id.expanded_image, drawableId)
                }
            } else {
                null
            }
        }

    private fun createContentIntent(context: Context, data: Map<String, String>, notificationId: Int): PendingIntent? {
        val packageName = context.packageName
        // getLaunchIntentForPackage can return null, and then the notification gets no content
        // intent.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
        // The map is copied into a HashMap so it can go through the Serializable putExtra
        // overload. The key is prefixed with the package name.
        launchIntent?.putExtra("$packageName.DataPayload", HashMap(data))
        return launchIntent?.let {
            // The notification id is the request code, so each notification keeps its own extras.
            // FLAG_IMMUTABLE only exists from API 23, which is why it depends on the version.
            PendingIntent.getActivity(context, notificationId, it,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    // Returns null when any image that has a non-empty URL failed to load.
    private suspend fun loadBitmaps(notificationData: PushNotificationData): PushNotificationBitmaps? {
        // Each URL is fetched in its own async child so the downloads run concurrently.
        return supervisorScope {
            // The list order (icon, collapsed, expanded) is what the indexes 0, 1 and 2 below
            // depend on.
            val bitmaps = listOf(
                notificationData.iconUrl,
                notificationData.collapsedImageUrl,
                notificationData.expandedImageUrl
            ).map {
                async {
                    // A null or empty URL yields null without any network call.
                    if (it.isNullOrEmpty()) null else loadBitmap(it)
                }
            }.awaitAll()
            val pushNotificationBitmaps = PushNotificationBitmaps(bitmaps[0], bitmaps[1], bitmaps[2])
            // Example: with an empty iconUrl, a loaded collapsed image and a set expanded URL
            // whose download returned null, the result is null.
            if ((pushNotificationBitmaps.collapsedImageBitmap == null &&
                        !notificationData.collapsedImageUrl.isNullOrEmpty()) ||
                (pushNotificationBitmaps.expandedImageBitmap == null &&
                        !notificationData.expandedImageUrl.isNullOrEmpty()) ||
                (pushNotificationBitmaps.iconBitmap == null &&
                        !notificationData.iconUrl.isNullOrEmpty())
            ) {
                return@supervisorScope null
            }
            return@supervisorScope pushNotificationBitmaps
        }
    }

    /**
     * Retrying is left to the network service. The retries timeout is passed both as its own
     * argument and as the last RetryPolicy value, alongside the min and max delays and the
     * per-request timeout.
     */
    internal suspend fun loadBitmap(url: String): Bitmap? {
        return networkService.loadBitmap(
            url = url,
            retriesTimeout = notificationConfig.imageLoadingRetriesTimeoutMs,
            retryPolicy = RetryPolicy(
                notificationConfig.imageLoadingMinDelayMs,
                notificationConfig.imageLoadingMaxDelayMs,
                notificationConfig.imageLoadingRequestTimeoutMs,
                notificationConfig.imageLoadingRetriesTimeoutMs
            )
        )
    }

    /**
     * The configured drawable is tried first, then the mipmap app_icon. The result is 0 if neither
     * exists.
     */
    private fun getStatusBarIconId(context: Context): Int {
        var statusBarIconName = notificationConfig.defaultStatusBarIconName
        var iconId = getDrawableResourceId(context, statusBarIconName)
        if (iconId == 0) {
            iconId = getMipmapResourceId(
                context,
                "app_icon"
            )
        }
        return iconId
    }

    /**
     * This is the same lookup as for the status bar icon, but it starts from the configured
     * collapsed icon name.
     */
    private fun getIconId(context: Context): Int {
        var iconName = notificationConfig.defaultCollapsedIconName
        var iconId = getDrawableResourceId(context, iconName)
        if (iconId == 0) {
            iconId = getMipmapResourceId(
                context,
                "app_icon"
            )
        }
        return iconId
    }

    /**
     * getIdentifier resolves the name at runtime in the app's own package and returns 0 when
     * nothing matches, which the callers check.
     */
    private fun getMipmapResourceId(context: Context, iconName: String) =
        context.resources.getIdentifier(iconName, "mipmap", context.packageName)

    private fun getDrawableResourceId(context: Context, resourceName: String) =
        context.resources.getIdentifier(resourceName, "drawable", context.packageName)
}
