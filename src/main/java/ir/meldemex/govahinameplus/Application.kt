package ir.meldemex.govahinameplus

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId

import g5.m_2

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor

import ir.meldemex.govahinameplus.tools.CoreHelper

import r3.c_2
import r3.g_2

import x5.a_2
import x5.d_2

import z5.e

class Application: android.app.Application() {


    override fun onCreate() {
        super.onCreate()

        (d_2.a.k as MutableList<Any>).add(a_2())
        // A lambda, so the application context is read each time it is needed, not captured once.
        CoreHelper.contextGetter = { applicationContext }

        // Installs a Calligraphy interceptor so text uses the regular font by default.
        e.e_3 = e(
            mutableListOf(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.fontPath_regular))
                        .setFontAttrId(R.attr.fontPath).build()
                )
            ).toList(),
            true,
            true,
            false,
            null
        )

        // Registers the shared listener to receive the instance-id task when it finishes.
        FirebaseInstanceId.f().g().c(TokenListener.INSTANCE)

    }



    internal class TokenListener<TResult> : c_2<m_2> {



        override fun b(task: g_2<m_2>) {
            // On failure, logs a warning and returns without reading the result.
            if (!task.n()) {
                d_2.a.r(
                    Log.WARN, null, "getInstanceId failed", arrayOf<Any?>(task.i())
                )
                return
            }
            // The token may be null, and is then logged as "null".
            val token = task.j()?.a()


            d_2.a("Google FCM token is $token")

        }




        companion object {
            val INSTANCE = TokenListener<Any>()
        }
    }
}
