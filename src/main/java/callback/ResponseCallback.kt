package callback

/**
 * The app's name for Retrofit's response callback.
 */
typealias ResponseCallback<T> = retrofit2.Callback<T>
