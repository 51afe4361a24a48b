package preferences

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** Opens encrypted preference files under the app's master key; where the key store fails, the file is an EmptyPreferences. */
object KeyManager {
    fun getPreferences(context: Context, name: String): SharedPreferences = try {
        val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences.create(
            context, name, masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    } catch (e: Exception) {
        Log.e("EncryptedPreferences", "Encrypted preferences '$name' are unavailable; settings will not be saved", e)
        EmptyPreferences()
    }
}
