/*
 * Shows countries as "name - ISD" rows with a flag image, and narrows them with a name search
 * through Android's Filter. The full list is kept in CountryListSearch, while CountryList holds
 * what is currently displayed and is replaced on each filter result. The adapter also switches the
 * visibility of the passed-in empty-message TextView and RecyclerView. A tap reports the country's
 * ISD, name, ISO and flag to a callback registered through setOnClickListener.
 */
package com.norrolio.reachmePlus.vcard.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.R

import java.util.Locale

class CountrySpinnerAdapter(
    var context: Context,
    var CountryList: List<CountriesCodeResponse.Country>,
    var txt_Nocountry: TextView,
    var recycler: RecyclerView
) : RecyclerView.Adapter<CountrySpinnerAdapter.CategoryListHolder>(), Filterable {
    var DaySelected: String? = null
    var countryListDataClick: CountryListDataClick? = null

    /**
     * Snapshot of the constructor list. Filtering always searches this snapshot, so widening a
     * query brings back countries that an earlier query removed.
     */
    var CountryListSearch: List<CountriesCodeResponse.Country> = CountryList
    /**
     * Must be called before any row is tapped, because the click handler dereferences this
     * callback with !!.
     */
    fun setOnClickListener(countryListDataClick: CountryListDataClick?) {
        this.countryListDataClick = countryListDataClick
    }

    interface CountryListDataClick {
        fun onCountryClick(isd: String?, name: String?, iso: String?, flag: String?)
    }


    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on Filter's worker thread. An empty query returns the whole snapshot. Otherwise
             * the match is a case-insensitive substring test on the name, so "IND" matches
             * "India".
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filteredList = when {
                    charString.isEmpty() -> CountryListSearch
                    else -> CountryListSearch.filter {
                        it.name!!.lowercase(Locale.getDefault())
                            .contains(charString.lowercase(Locale.getDefault()))
                    }
                }
                val filterResults = FilterResults()
                filterResults.count = filteredList.size
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // Runs on the main thread and swaps in the filtered list that getItemCount and
                // binding read.
                CountryList = filterResults.values as List<CountriesCodeResponse.Country>
                // If nothing matches, the RecyclerView is hidden and the "no country" text is
                // shown. Any match reverses this.
                when {
                    CountryList.isNotEmpty() -> {
                        txt_Nocountry.visibility = View.GONE
                        recycler.visibility = View.VISIBLE
                    }
                    else -> {
                        txt_Nocountry.visibility = View.VISIBLE
                        recycler.visibility = View.GONE
                    }
                }
                notifyDataSetChanged()

            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryListHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.country_dialog_adapter, parent, false)
        return CategoryListHolder(view)
    }

    /**
     * Binding failures are swallowed, which leaves the row partly filled.
     */
    override fun onBindViewHolder(holder: CategoryListHolder, position: Int) {
        try {

            holder.countryName_tv.text =
                CountryList[position].name + " - " + CountryList[position].iSD
            // The tap passes the row's ISD, name, ISO code and flag URL in that order.
            holder.country_linear.setOnClickListener {
                countryListDataClick!!.onCountryClick(
                    CountryList[position].iSD,
                    CountryList[position].name,
                    CountryList[position].iSO,
                    CountryList[position].flag
                )
            }
            // With a null flag, any pending load is cleared and a recycled ImageView is left
            // empty.
            if (CountryList[position].flag != null) {
                // Glide loads the flag using the adapter's Context.
                Glide.with(context).load(CountryList[position].flag).into(holder.flag)
            } else {
                Glide.clear(holder.flag)
                holder.flag.setImageDrawable(null)
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Counts the currently filtered list, not the full snapshot.
     */
    override fun getItemCount(): Int {
        return CountryList.size!!
    }

    /**
     * Holds the name text, clickable row container and flag image for one row.
     */
    inner class CategoryListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var countryName_tv: TextView
        var country_linear: RelativeLayout
        var flag: ImageView

        init {
            countryName_tv = itemView.findViewById(R.id.countryName_tv)
            country_linear = itemView.findViewById(R.id.country_linear)
            flag = itemView.findViewById(R.id.flag)
        }
    }
}
