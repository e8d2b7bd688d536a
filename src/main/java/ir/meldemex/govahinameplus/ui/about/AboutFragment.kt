/*
 * Fills an about screen with the app name and a fixed version label. It also wires four cards and
 * one options-menu item to outgoing intents: an email compose, a market page, two web links and a
 * share-text chooser. Each handler wraps startActivity in try/catch, so when no app can take the
 * intent it shows a short message through QuickMsg instead of crashing. The menu exists only
 * because onViewCreated calls setHasOptionsMenu(true).
 */
package ir.meldemex.govahinameplus.ui.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.QuickMsg

class AboutFragment: Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.frag_about, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this request the system never calls onCreateOptionsMenu below, and the share
        // item never appears.
        setHasOptionsMenu(true)
        requireView().findViewById<AppCompatTextView>(R.id.about_app_name)
            .setText(getString(R.string.app_name_fa))
        requireView().findViewById<AppCompatTextView>(R.id.about_app_name_2)
            .setText("1.1.1-googlePlay")

        // ACTION_SENDTO with a mailto: URI narrows the targets to mail apps. The recipient goes
        // into EXTRA_EMAIL wrapped in an array because that extra expects a String array.
        requireView().findViewById<CardView>(R.id.about_suggestion_card).setOnClickListener {
            try {
                var intent = Intent(Intent.ACTION_SENDTO)
                intent.type = "message/rfc822"
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_SUBJECT, "پیشنهاد اپلیکیشن اندروید")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.about_email)))
                startActivity(Intent.createChooser(intent, "انتخاب کنید :"))
            } catch (_: Exception) {
                QuickMsg(this, getString(R.string.about_webView_NotFound))
            }
        }
        // Only ActivityNotFoundException is caught here, which is what startActivity raises when
        // no installed app handles the market: scheme; any other exception propagates.
        requireView().findViewById<CardView>(R.id.about_review_card).setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("market://details?id=ir.meldemex.govahinameplus")
                })
            } catch (_: ActivityNotFoundException) {
                QuickMsg(this, getString(R.string.about_market_NotFound))
            }
        }
        requireView().findViewById<CardView>(R.id.about_instagram_card).setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getString(R.string.about_instagram_url))
                startActivity(intent)
            } catch (_: Exception) {
                QuickMsg(this, getString(R.string.about_webView_NotFound))
            }
        }
        // Uri.parse does not validate its input, so a bad value in about_website_url only shows up
        // when startActivity fails and the catch shows the message.
        requireView().findViewById<CardView>(R.id.about_website_card).setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getString(R.string.about_website_url))
                startActivity(intent)
            } catch (_: Exception) {
                QuickMsg(this, getString(R.string.about_webView_NotFound))
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.about_menu, menu)
        val menuItemShareApp = menu.findItem(R.id.menu_share_app)
        menuItemShareApp.setOnMenuItemClickListener {
            try {
                // The shared text is the about_website_url value with "/app" appended to its end.
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.about_website_url) + "/app"
                    )
                }
                startActivity(Intent.createChooser(intent, "اشتراک لینک اپ"))
            } catch (_: Exception) {
                QuickMsg(this, getString(R.string.about_webView_NotFound))
            }

            // Returning false leaves the click unconsumed, so the framework still passes it on to
            // the normal onOptionsItemSelected handling.
            false
        }
        super.onCreateOptionsMenu(menu, inflater)
    }
}
