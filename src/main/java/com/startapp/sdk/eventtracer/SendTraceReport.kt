package com.startapp.sdk.eventtracer

import com.startapp.sdk.internal.TraceEvent
import java.util.regex.Pattern

/**
 * Formats a report of trace events and passes it to the report sender.
 *
 * @param events sequential events as event(tag) -> time(long)
 * @param data auxiliary event data grouped by event, as value(String) -> time(long)
 *
 * The first event only marks the start of the report; every following event is written
 * with the time passed since the previous one, then the total time, then the data values
 * with their time relative to the first event.
 *
 * Logic:
 *
 * 1. If no events - do not send the report
 */
internal fun EventTracerImpl.sendTraceReport(
    events: List<Pair<TraceEvent, Long>>,
    data: Map<TraceEvent, List<Pair<String, Long>>>
) {
    if (events.isEmpty()) {
        return
    }

    val line = StringBuilder()
    // separators.value needs at least four entries.
    val (firstDivider, secondDivider) = separators.value[0] to separators.value[1]
    val newLine = separators.value[2]
    val groupEnd = separators.value[3]

    // building line
    var first: String? = null
    var startTs = 0L
    var lastTs = 0L
    for ((event, startTimestamp) in events) {
        val tag = event.tag
        if (first == null) {
            first = tag
            startTs = startTimestamp
        } else {
            // Each event after the first is written with the time since the previous event, so
            // events at 100, 130 and 180 give deltas 30 and 50, and a total of 80.
            line.append(tag)
                .append(firstDivider)
                .append(startTimestamp - lastTs)
                .append(secondDivider)
        }
        lastTs = startTimestamp
    }
    // This check lets first be used as a non-null String when the report is sent.
    if (first == null) {
        return
    } else {
        line.append("total")
            .append(firstDivider)
            .append(lastTs - startTs)
            .append(groupEnd)
    }

    // building data
    data.forEach { (k, v) ->
        line.append(k.tag)
        // the first value of a group follows its own divider, the rest are separated by the second one
        var divider = newLine
        v.forEach { (value, ts) ->
            val mValue = Pattern.compile(dataPattern.value).matcher(value).replaceAll(dataReplacement.value)
            line.append(divider)
                    .append(mValue)
                    .append(firstDivider)
                    .append(ts - startTs)
            divider = secondDivider
        }
        line.append(groupEnd)
    }

    // sending report
    reportSender(first, line.toString())
}
