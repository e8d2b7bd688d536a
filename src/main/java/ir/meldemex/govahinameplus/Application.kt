/*
 * Starts app-wide services when the process launches. onCreate plants a Timber debug tree and
 * gives CoreHelper a lambda that returns the application context. It installs a Calligraphy
 * interceptor so inflated views get the regular font, starts Firebase and asks it for the instance
 * ID. That request finishes asynchronously, and TokenListener then logs either the failure or the
 * FCM token.
 */
package ir.meldemex.govahinameplus

import android.util.Log

import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor

import ir.meldemex.govahinameplus.tools.CoreHelper

import io.github.inflationx.viewpump.ViewPump
import timber.log.Timber

class Application: android.app.Application() {


    override fun onCreate() {
        super.onCreate()

        Timber.plant(Timber.DebugTree())
        // The context comes from a lambda, so it is read each time CoreHelper calls it, not at
        // this point.
        CoreHelper.contextGetter = { applicationContext }

        ViewPump.init(ViewPump.builder().addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.fontPath_regular))
                        .setFontAttrId(R.attr.fontPath).build()
                )
            ).build())

        // FirebaseInitProvider does this on a device; a host that starts no content providers
        // needs it here. An app already set up is returned as it is.
        FirebaseApp.initializeApp(this)
        // This must come after initializeApp, and the listener runs once the ID request finishes.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(TokenListener.INSTANCE)

    }



    internal class TokenListener<TResult> : OnCompleteListener<InstanceIdResult> {



        override fun onComplete(task: Task<InstanceIdResult>) {
            if (!task.isSuccessful) {
                Timber.log(
                    Log.WARN, task.exception, "getInstanceId failed"
                )
                return
            }
            val token = task.result?.token


            Timber.d("Google FCM token is $token")

        }




        companion object {
            val INSTANCE = TokenListener<Any>()
        }
    }
}
