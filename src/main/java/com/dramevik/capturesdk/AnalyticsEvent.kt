package com.dramevik.capturesdk

import com.dramevik.smartsdk.analytics.EventType

/** An analytics event: its type and its data, sent under the type's name. */
data class AnalyticsEvent(val type: EventType, val data: Any)
