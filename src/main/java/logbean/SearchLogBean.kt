/*
 * Builds the log line for a search event by appending chosen entries from params after the base
 * text, each as "|KEY:value", in the fixed order below. For example, params holding SEARCHNO=3 and
 * PAGE=2 give the base text followed by "|SEARCHNO:3|PAGE:2".
 */
package logbean

import applog.ParamsLogBean

class SearchLogBean : ParamsLogBean() {
    override fun toLogString(): String {
        val builder = StringBuilder(super.toLogString())
        // When params is null, the result is just the base text.
        val params = params
        if (params != null) {
            // Each key is appended only when the map contains it, so missing keys leave no empty
            // field behind; a key that is present with a null value is written as "null". Keys are
            // matched exactly, so their mixed case must match what callers put into params. Keys
            // outside this list are not written by this method.
            val searchno = "SEARCHNO"
            if (params.containsKey(searchno)) {
                builder.append("|").append(searchno).append(":").append(params[searchno])
            }
            val tabType = "tab_type"
            if (params.containsKey(tabType)) {
                builder.append("|").append(tabType).append(":").append(params[tabType])
            }
            val music = "MUSIC"
            if (params.containsKey(music)) {
                builder.append("|").append(music).append(":").append(params[music])
            }
            val al = "AL"
            if (params.containsKey(al)) {
                builder.append("|").append(al).append(":").append(params[al])
            }
            val ar = "AR"
            if (params.containsKey(ar)) {
                builder.append("|").append(ar).append(":").append(params[ar])
            }
            val elemContent = "elem_content"
            if (params.containsKey(elemContent)) {
                builder.append("|").append(elemContent).append(":").append(params[elemContent])
            }
            val traceID = "TRACEID"
            if (params.containsKey(traceID)) {
                builder.append("|").append(traceID).append(":").append(params[traceID])
            }
            val ARTISTID = "ARTISTID"
            if (params.containsKey(ARTISTID)) {
                builder.append("|").append(ARTISTID).append(":").append(params[ARTISTID])
            }
            val QUALITY = "QUALITY"
            if (params.containsKey(QUALITY)) {
                builder.append("|").append(QUALITY).append(":").append(params[QUALITY])
            }
            val PAGE = "PAGE"
            if (params.containsKey(PAGE)) {
                builder.append("|").append(PAGE).append(":").append(params[PAGE])
            }
            val pageStatus = "page_status"
            if (params.containsKey(pageStatus)) {
                builder.append("|").append(pageStatus).append(":").append(params[pageStatus])
            }
            val closeType = "CLOSE_TYPE"
            if (params.containsKey(closeType)) {
                builder.append("|").append(closeType).append(":").append(params[closeType])
            }
            val skin = "skin"
            if (params.containsKey(skin)) {
                builder.append("|").append(skin).append(":").append(params[skin])
            }
            val player_style = "player_style"
            if (params.containsKey(player_style)) {
                builder.append("|").append(player_style).append(":").append(params[player_style])
            }
            val err_reason = "err_reason"
            if (params.containsKey(err_reason)) {
                builder.append("|").append(err_reason).append(":").append(params[err_reason])
            }
            val err_msg = "err_msg"
            if (params.containsKey(err_msg)) {
                builder.append("|").append(err_msg).append(":").append(params[err_msg])
            }
        }
        // Because the order is fixed by the code here, the line's field order does not depend on
        // the order in which the map was filled.
        return builder.toString()
    }
}
