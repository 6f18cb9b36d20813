package app.stories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.viewmodel.MainViewModel
import com.melvibex.app.R
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.asdk.ReaportsSDK
import com.melvibex.asdk.database.models.AppUserModel
import core.AppPrefs

/**
 * Signs in with an Instagram session cookie typed into a plain field (Instagram's web sign-in is
 * not rebuilt). The account is stored, becomes BaseActivity.currentUser and goes to cb. A failed
 * sign-in puts back the cookie of the account still signed in.
 */
class LoginDialogFragment : DialogFragment() {

    private var viewModel: MainViewModel? = null
    /** A dialog restored after its activity was recreated has lost cb: it recreates the activity, which then shows the account. */
    private var cb: (AppUserModel?) -> Unit = { activity?.recreate() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.followerpluskf_dialog_login, container, false)
        root.findViewById<Button>(R.id.followerpluskf_signInButton).setOnClickListener {
            val cookie = root.findViewById<EditText>(R.id.followerpluskf_cookieInput).text.toString().trim()
            if (cookie.isEmpty()) {
                Toast.makeText(requireContext(), R.string.followerpluskf_cookie_empty, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val model = viewModel ?: MainViewModel(BaseActivity.currentUser)
            model.setCookieAndLoadUser(cookie).observe(this) { response ->
                val user = response?.user
                if (user == null) {
                    BaseActivity.currentUser?.cookie?.let {
                        AppPrefs.getInstance().putString("instaCookie", it)
                        ReaportsSDK.getRepository().refreshCookie(it)
                    }
                    Toast.makeText(requireContext(), R.string.followerpluskf_sign_in_failed, Toast.LENGTH_LONG).show()
                    return@observe
                }
                val appUser = storeUser(AppUserModel().apply {
                    userId = user.pk
                    userName = user.username
                    fullName = user.full_name
                    profilePictureUrl = user.profile_pic_url
                    this.cookie = cookie
                })
                BaseActivity.currentUser = appUser
                dismiss()
                cb(appUser)
            }
        }
        return root
    }

    /** Adds or replaces the account in "AppUsers" and makes it the current one, with the keys addNewUser writes. */
    private fun storeUser(user: AppUserModel): AppUserModel {
        val prefs = AppPrefs.getInstance()
        val users = BaseActivity.getStoredUsers().toMutableList()
        val index = users.indexOfFirst { it.userId == user.userId }
        if (index >= 0) {
            user.uid = users[index].uid
            users[index] = user
        } else {
            user.uid = (users.maxOfOrNull { it.uid } ?: 0) + 1
            users.add(user)
        }
        prefs.storeObject("AppUsers", users)
        prefs.putString("CurrentUserInstaId", user.userId.toString())
        prefs.putInt("CurrentUserId", user.uid)
        prefs.putString("CurrentUserName", user.userName)
        prefs.putString("instaCookie", user.cookie)
        return user
    }

    companion object {
        fun newInstance(viewModel: MainViewModel, cb: (AppUserModel?) -> Unit) =
            LoginDialogFragment().apply {
                this.viewModel = viewModel
                this.cb = cb
            }
    }
}
