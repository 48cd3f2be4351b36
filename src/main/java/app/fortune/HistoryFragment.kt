/*
 * Shows the saved reading history as a list grouped by day, and keeps it current while the view
 * exists. onCreateView opens a LogDatabase, builds the grouped list with loadLogs, hands it to a
 * LogAdapter on the RecyclerView and registers the "ADD_LOG" receiver. Each broadcast may insert
 * one new ReadingRecord stamped with the current time. It then rebuilds the whole list from the
 * database and passes it to adapter.refresh.
 */
package app.fortune

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.reading.ResourceIds
import app.adapter.LogAdapter
import app.reading.model.FormattedTimestamp
import app.reading.model.LogDatabase
import app.reading.model.ReadingRecord
import app.reading.model.TarotHelper
import app.reading.model.Timestamped
import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.utils.NativeAds
import com.teldavan.cardmaster.utils.ThemeUtils

class HistoryFragment: Fragment() {
        private var viewCache: HashMap<Any, Any>? = null
        /**
         * One receiver instance is registered for "ADD_LOG" when the view is built and
         * unregistered in onDestroy(). unregisterReceiver throws IllegalArgumentException if it was
         * never registered.
         */
        private val logReceiver = AddLogReceiver()

        override fun onDestroy() {
            activity!!.unregisterReceiver(logReceiver)
            super.onDestroy()
        }

        /**
         * Inner class so that onReceive can reach the fragment's database and adapter, which are
         * set in onCreateView before the receiver is registered.
         */
        private inner class AddLogReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A broadcast without the extra yields -1. That skips the insert but still
                // refreshes the list; for example, an extra of 102 inserts ReadingRecord(0, 102,
                // now).
                val readingType = intent!!.getIntExtra(TarotHelper.EXTRA_READING_TYPE, -1)
                Log.i("aaaaaaaa", "addLog $readingType")
                readingType.takeIf { it != -1 }?.let {
                    database.insertNote(ReadingRecord(0, it, System.currentTimeMillis()))
                }
                // The list is always rebuilt from the full database rather than appended to, so
                // headers and grouping stay consistent.
                adapter.refresh(loadLogs(database))
            }
        }

        override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
            val rootView = layoutInflater.inflate(R.layout.fragment_history, viewGroup, false)
            // Order matters here: database must exist before loadLogs reads it, and adapter before
            // it is attached to the RecyclerView.
            database = LogDatabase(activity)
            adapter = LogAdapter(activity!!, context!!, loadLogs(database))
            rootView.findViewById<RecyclerView>(ResourceIds.log_list).setLayoutManager(LinearLayoutManager(context))
            rootView.findViewById<RecyclerView>(ResourceIds.log_list).setNestedScrollingEnabled(false)
            rootView.findViewById<RecyclerView>(ResourceIds.log_list).setAdapter(adapter)
            context!!.registerReceiver(logReceiver, IntentFilter("ADD_LOG"))
            // Native ad loading is wrapped so that any exception is only printed and the history
            // view is still returned.
            try {
                NativeAds.loadNativeAd(rootView.findViewById(ResourceIds.lnNative), activity, true)
            }catch (e : Exception){
                e.printStackTrace()
            }
            return rootView
        }

    lateinit var adapter: LogAdapter
    lateinit var database: LogDatabase

    // Builds the list shown in the history: one date header followed by that day's entries
    private fun loadLogs(database: LogDatabase) : ArrayList<Timestamped> {
        val formattedList = ArrayList<FormattedTimestamp>()

        var records = ArrayList<ReadingRecord>()

        // If reading the notes throws, records stays empty and the result has no headers and no
        // entries.
        try {
            records = database.notes
            Log.i("asasas", records.size.toString() + "")
        }catch (e : Exception){
            e.printStackTrace()
        }


        // First pass: a header is added only when a record's "dd, MM, yyyy" date differs from the
        // newest header's formattedDate. Only consecutive same-day records share one header, so an
        // unsorted list can produce the same date twice.
        for (record in records){
            val date = ThemeUtils.formatDate(record.timestamp, "dd, MM, yyyy")
            Log.i("asasas", date)
            if(formattedList.size > 0){
                if(formattedList[formattedList.size - 1].formattedDate != date){
                    formattedList.add(FormattedTimestamp(record.timestamp))
                }
            }else{
                formattedList.add(FormattedTimestamp(record.timestamp))
            }
        }

        val result = ArrayList<Timestamped>()
        // Second pass: after each header, every record with that header's date is appended in
        // database order. Example: records 1 Mar 10:00, 1 Mar 12:00 and 2 Mar 09:00 give [1 Mar
        // header, r1, r2, 2 Mar header, r3].
        for (time in formattedList){
            result.add(time)
            for (record in records){
                val date = ThemeUtils.formatDate(record.timestamp, "dd, MM, yyyy")
                if(time.formattedDate == date){
                    result.add(record)
                }
            }
        }

        Log.i("asasas", formattedList.size.toString() + "")

        return result
    }


    override fun onDestroyView() {
            super.onDestroyView()
            clearViewCache()
        }

        fun clearViewCache() {
            if (this.viewCache != null) {
                this.viewCache!!.clear()
            }
        }
}
