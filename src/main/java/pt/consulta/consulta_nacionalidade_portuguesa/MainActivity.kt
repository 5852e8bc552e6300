/*
 * Hosts the Flutter UI with FlutterActivity's default behaviour unchanged.
 */
package pt.consulta.consulta_nacionalidade_portuguesa

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}
