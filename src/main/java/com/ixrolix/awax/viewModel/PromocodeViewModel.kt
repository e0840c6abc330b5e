/*
 * Runs promo-code activation and trial-key requests against a remote API, registering the device
 * first whenever no device UID is stored. activateCode and startTrial run on IO coroutines, call
 * registerDevice when needed, then pass the response to handleAwaxResponse or handleTrialResponse.
 * Results reach the UI through LiveData: postPromocodeData holds either the response with an empty
 * message or null with an error text, getTrialKeyData holds a key or null, and error and
 * authStatus report registration. When a code request fails, onPostCodeFailed repeats it through a
 * second secured API and sends that response through the same handler.
 */
package com.ixrolix.awax.viewModel

import android.annotation.SuppressLint
import android.app.Application
import android.provider.Settings
import android.util.Log
import androidx.core.util.Pair
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrolix.awax.AwaxApp
import com.ixrolix.awax.LocalStorage
import com.ixrolix.awax.model.KeyLicenseModel
import com.ixrolix.awax.model.KeyResponse
import com.ixrolix.awax.model.PromocodeRequestModel
import com.ixrolix.awax.model.ValidationResponse
import com.ixrolix.awax.network.ApiClient
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.awaitResponse

class PromocodeViewModel(application: Application) : AndroidViewModel(application) {

	val authStatus = MutableLiveData("")
	val postPromocodeData = MutableLiveData<Pair<PromocodeRequestModel?, String?>>()
	val getTrialKeyData = MutableLiveData<KeyLicenseModel?>()
	private var errorMessage: String? = null
	val error = MutableLiveData<String?>(null)
	private val context get() = getApplication<AwaxApp>()

	@SuppressLint("HardwareIds")
	private fun createAndroidId(): String {
		val androidId = Settings.Secure
			.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
		// если null — используем UUID, чтобы тоже был строковый идентификатор
		return androidId ?: UUID.randomUUID().toString()
	}

	/**
	 * A non-null body means the HTTP call succeeded. A validated body stores the license and sets
	 * auth status to complete. An unvalidated body with a null message posts nothing, so observers
	 * get no update.
	 */
	private fun handleAwaxResponse(response: Response<PromocodeRequestModel>) {
		val body = response.body()

		if (body != null) {
			if (body.validation) {
				LocalStorage.setLicense(body.key)
				LocalStorage.setAuthStatus("complete")

				postPromocodeData.postValue(Pair(body, ""))
			} else {
				val msg = body.message
				if (msg != null) {
					postPromocodeData.postValue(Pair(null, msg))
				}
			}

			return
		}

		try {
			val type = object : TypeToken<KeyResponse>() {}.type
			// A missing error body throws here, and the catch below reports it as "Some error",
			// the same as unparsable JSON.
			val errorResponse = ApiClient.GSON.fromJson<KeyResponse>(response.errorBody()!!.charStream(), type)
			postPromocodeData.postValue(Pair(null, errorResponse.message))
		} catch (e: Exception) {
			Log.e("PromocodeRequest", "onResponse: ", e)
			postPromocodeData.postValue(Pair(null, "Some error"))
		}
	}

	/**
	 * If registration fails, this returns without posting to postPromocodeData; the reason is in
	 * error instead.
	 */
	fun activateCode(code: String) = viewModelScope.launch(Dispatchers.IO) {
		Log.d(TAG, "activateCode: ")
		val storedDid = LocalStorage.getDeviceUID()
		if (storedDid.isNullOrEmpty()) {
			val ok = registerDevice()
			if (!ok) return@launch
		}

		try {
			val call = ApiClient.getClient().postCodeRequest(code)
			val response = call.awaitResponse()
			handleAwaxResponse(response)

			// The body is read again after the handler, so the key is saved only for validated
			// codes.
			val body = response.body()
			if (body != null && body.validation) {
				context.saveKey(body.key.code)
			}
		} catch (err: Throwable) {
			// Any throwable, including a plain network failure, triggers the fallback request.
			onPostCodeFailed(code, err)
		}
	}

	/**
	 * Re-validates the stored license code asynchronously, with the same fallback on failure.
	 */
	fun checkCurrentCode() {
		val code = LocalStorage.getLicense().code
		ApiClient.getClient().postCodeRequest(code).enqueue(object : Callback<PromocodeRequestModel> {
			override fun onFailure(call: Call<PromocodeRequestModel>, t: Throwable) {
				onPostCodeFailed(code, t)
			}

			override fun onResponse(call: Call<PromocodeRequestModel>, response: Response<PromocodeRequestModel>) {
				handleAwaxResponse(response)
			}
		})
	}

	fun getErrorMessage(): String? {
		return errorMessage
	}

	/**
	 * If the fallback fails, the exception is only logged and recorded in Crashlytics, so no
	 * LiveData changes.
	 */
	fun onPostCodeFailed(code: String, err: Throwable) {
		Log.e(TAG, "postCode onFailure: ", err)
		val securedApiNew = context.mainComponent.getSecuredApi()
		securedApiNew.postCode(
			code,
			LocalStorage.getDeviceUID(),
			ApiClient.DEVICE_NAME
		)
			.enqueue(object : Callback<PromocodeRequestModel> {
				override fun onFailure(call: Call<PromocodeRequestModel>, t: Throwable) {
					Log.e(TAG, "postCode onFailure: ", t)
					FirebaseCrashlytics.getInstance().recordException(t)
				}

				override fun onResponse(
					call: Call<PromocodeRequestModel>,
					response: Response<PromocodeRequestModel>,
				) {
					handleAwaxResponse(response)
				}
			})
	}

	/**
	 * errorMessage is set before null is posted, so observers that then call getErrorMessage see
	 * the server's message. A parse error here propagates to startTrial's catch.
	 */
	private fun handleTrialResponse(response: Response<KeyResponse>) {
		when {
			!response.isSuccessful && response.errorBody() != null -> {
				errorMessage = gson.fromJson(
					response.errorBody()!!.charStream(),
					ValidationResponse::class.java
				).message
				getTrialKeyData.postValue(null)
			}

			response.isSuccessful && response.body() != null -> {
				val body = response.body()!!
				getTrialKeyData.postValue(body.key)
			}
			else -> {
				getTrialKeyData.postValue(null)
			}
		}
	}

	private suspend fun registerDevice(): Boolean {
		Log.d(TAG, "registerDevice: ")
		// Clears any earlier error so observers only see this attempt's outcome.
		error.postValue(null)
		try {
			var deviceId = LocalStorage.getDeviceUID()
			if (deviceId.isEmpty()) {
				deviceId = createAndroidId()
			}


			val advertisingId = withContext(Dispatchers.IO) { context.getAdvId() }
			// A failed token fetch becomes an empty string, so registration still goes ahead.
			val pushToken: String = try {
				// suspend-обёртка для Firebase Task
				FirebaseMessaging.getInstance().token.await()
			} catch (e: Exception) {
				""
			}

			val call = ApiClient.getClient()
				.registerDevice(
					deviceId,
					advertisingId,
					pushToken
				)

			val response = call.awaitResponse()

			if (!response.isSuccessful) {
				// A non-2xx reply becomes an exception such as "500: <body>", handled by the catch
				// below.
				val msg = "${response.code()}: ${response.errorBody()?.string()}"
				throw Exception(msg)
			}

			// The UID is persisted only after the server accepts it, so a failed attempt gets
			// retried on the next call.
			LocalStorage.setDeviceUID(deviceId)
			LocalStorage.setAuthStatus("new")
			context.saveDeviceId(deviceId)
			authStatus.postValue("new")

			return true
		} catch (e: Exception) {
			error.postValue(e.message ?: e::class.java.simpleName)
			return false
		}
	}

	/**
	 * Resets errorMessage so a message from an earlier trial request does not carry over.
	 */
	fun startTrial() = viewModelScope.launch(Dispatchers.IO) {
		errorMessage = null

		val storedDid = LocalStorage.getDeviceUID()
		if (storedDid!!.isBlank()) {
			val ok = registerDevice()
			if (!ok) return@launch
		}

		try {
			val call: Call<KeyResponse> = ApiClient.getClient().requestTrialKey()
			val response = call.awaitResponse()

			handleTrialResponse(response)
		} catch (err: Exception) {
			// Posting null as well lets trial observers finish even though the failure was an
			// exception.
			error.postValue(err::class.simpleName + ": " + err.message)
			getTrialKeyData.postValue(null)
		}
	}

	companion object {
		private const val TAG = "PromocodeViewModel"

		const val CODE_STATUS_DEFAULT = "status_default"
		const val CODE_STATUS_SUCCESS = "status_success"
		const val CODE_STATUS_USED = "status_used"
		const val CODE_STATUS_INVALID = "status_invalid"
	}

	/**
	 * Parses trial error bodies, while code responses use ApiClient.GSON.
	 */
	private val gson = Gson()
}
