// Stand-in for the Flutter embedding's FlutterActivity: the Flutter engine is not served by the
// registries here and is not rebuilt. A plain Activity, so that MainActivity can start.
package io.flutter.embedding.android

import android.app.Activity

/**
 * Starts no Flutter engine or view, unlike the real class.
 */
open class FlutterActivity : Activity()
