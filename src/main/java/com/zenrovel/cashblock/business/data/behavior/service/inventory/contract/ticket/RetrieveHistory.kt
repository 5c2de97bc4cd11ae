/*
 * Requests one page of ticket history for a given day with GET. invoke splits the Joda DateTime
 * into year, month and day-of-month fields, then adds the page number and page size. These go to a
 * BehaviorExecutor built from the shared BehaviorContext. RetrieveHistoryCallback converts the
 * ResHistory reply into a BehaviorResult<List<TicketHistoryData>> for the response lambda.
 */
package com.zenrovel.cashblock.business.data.behavior.service.inventory.contract.ticket

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.service.inventory.response.ticket.ResHistory
import com.zenrovel.cashblock.domain.model.Ticket.entity.TicketHistoryData
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import org.joda.time.DateTime

internal class RetrieveHistory(
    private val behaviorContext: BehaviorContext
) {
    /**
     * Only the calendar date of dateTime is sent, read in that DateTime's own time zone, and the
     * time of day is dropped; a value whose monthOfYear is 3 and dayOfMonth is 5 sends month 3 and
     * date 5, since Joda months run 1 to 12.
     */
    operator fun invoke(
        dateTime: DateTime,
        pageNo: Int,
        pageCount: Int,
        response: (BehaviorResult<List<TicketHistoryData>>) -> Unit
    ) {
        // pageNo and pageCount are passed without any range checks.
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            serviceTokenType = BlockNetworkTokenType.BLOCK_BEARER,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            method = BehaviorExecutor.Method.GET,
            path = "inventory/item/ticket/history",
            version = "1.0.0",
            requestParams = hashMapOf(
                "year" to dateTime.year,
                "month" to dateTime.monthOfYear,
                "date" to dateTime.dayOfMonth,
                "page" to pageNo,
                "count" to pageCount
            ),
            responseClass = ResHistory::class.java,
            callback = RetrieveHistoryCallback(callback = response)
        ).execute()
    }
}
