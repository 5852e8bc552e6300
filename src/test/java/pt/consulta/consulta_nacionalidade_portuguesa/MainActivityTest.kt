/*
 * Starts MainActivity through Robolectric's full setup, which runs create, start and resume. The
 * test then checks that it is a FlutterActivity, runs under the app's package name and ends
 * resumed. Here FlutterActivity is a plain Activity subclass, so no Flutter engine is started.
 */
package pt.consulta.consulta_nacionalidade_portuguesa

import io.flutter.embedding.android.FlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsAsTheAppsFlutterActivity() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()

        assertTrue(activity is FlutterActivity)
        assertEquals("pt.consulta.consulta_nacionalidade_portuguesa", activity.packageName)
        assertTrue(activity.isResumed)
    }
}
