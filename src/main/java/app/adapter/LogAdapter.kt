/*
 * Shows the reading log as one RecyclerView list in which FormattedTimestamp items become date
 * headers and every other item becomes a reading row. getItemViewType maps each element's class to
 * 0 or 1, onCreateViewHolder inflates the matching layout, and onBindViewHolder chooses by holder
 * type and casts the item to match. refresh replaces the contents in place, so the list passed to
 * the constructor is shared with the caller and changes with it.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.reading.ResourceIds
import app.reading.model.FormattedTimestamp
import app.reading.model.ReadingRecord
import app.reading.model.TarotHelper
import app.reading.model.Timestamped
import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.utils.ThemeUtils

/**
 * Adapter for the log list, with date headers between the entries.
 */
class LogAdapter(
    activity: Activity,
    private val context: Context,
    private val logs: ArrayList<Timestamped>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var headerViewType = 0
    private val itemViewType = 1

    /**
     * Returns true if the item at [position] is a header.
     */
    private fun isHeader(position: Int) = logs[position] is FormattedTimestamp


    override fun getItemCount(): Int {
        return logs.size
    }

    // Replaces the list with a freshly loaded one and redraws
    fun refresh(newLogs: ArrayList<Timestamped>) {
        // newLogs must be a different list from logs: passing the same instance empties it here,
        // and addAll then copies nothing.
        logs.clear()
        logs.addAll(newLogs)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType, so header rows get recycler_header_item and every
        // other row gets tarot_log_item.
        return if (viewType == headerViewType) {
            // This is a header view
            val headerView = LayoutInflater.from(context).inflate(
                R.layout.recycler_header_item,
                viewGroup,
                false
            )

            LogHeaderViewHolder(headerView)
        } else {
            // Detail view
            val detailView = LayoutInflater.from(context).inflate(
                R.layout.tarot_log_item,
                viewGroup,
                false
            )

            LogDetailViewHolder(detailView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: Timestamped = logs[position]

        if (holder is LogHeaderViewHolder) {
            val headerItem = item as FormattedTimestamp

            holder.headerText.text = ThemeUtils.formatHeaderDate(
                context,
                headerItem.timestamp
            )
        } else if (holder is LogDetailViewHolder) {
            // Every non-header item must be a ReadingRecord; any other Timestamped type throws
            // ClassCastException here.
            val detailItem = item as ReadingRecord

            holder.dateText.text = ThemeUtils.formatDate(
                context,
                detailItem.timestamp
            )
            // The row's title comes from the record's reading type, and its date line from its
            // timestamp.
            holder.typeText.text = TarotHelper.getReadingTitle(
                context,
                detailItem.readingType
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This returns headerViewType (0) for a FormattedTimestamp and itemViewType (1) otherwise.
        // The two values must stay distinct for onCreateViewHolder to tell the layouts apart.
        return if (isHeader(position)) headerViewType else itemViewType
    }

    inner class LogHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The lookup throws if txtHeader is missing.
         */
        val headerText = itemView.findViewById<TextView>(R.id.txtHeader)!!
    }

    class LogDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val typeText = itemView.findViewById<TextView>(ResourceIds.tv_type)!!
        val dateText = itemView.findViewById<TextView>(ResourceIds.tv_date)!!
    }
}
