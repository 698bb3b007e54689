/*
 * Debug screen that lets a tester store a channel string and a user-parameter mode for
 * anti-hotlinking requests in PreferenceStore under the "key_url_parameter" group, then shows the
 * stored values. onCreate binds every view, wires each button to one write, and finally calls
 * updateParemter to fill tv_info. The write buttons only show a toast and do not refresh the text,
 * so the info button must be pressed to see the new state. The mode is one int shared by four
 * buttons: 0 restores the default, 1 sends neither uid nor sid, 2 sends uid only, 3 sends uid and
 * sid.
 */
package cn.zenrevik.base.view

import app.activity.ToastUtil
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.zenrevik.base.util.DeviceInfo
import cn.zenrevik.out.R
import prefs.PreferenceStore

class TestChannel : Activity() {
    /**
     * All views stay null until onCreate binds them, so every !! below depends on onCreate having
     * run first.
     */
    var editText: EditText? = null
    var btn_channel: Button? = null
    var btn_no_uid: Button? = null
    var btn_uid: Button? = null
    var btn_uid_sid: Button? = null
    var btn_user_clear: Button? = null
    var btn_back: Button? = null
    var btn_get_info: Button? = null
    var tv_info: TextView? = null

    //更新防盗链测试所需参数的显示
    private fun updateParemter() {
        // Falls back to DeviceInfo.getChannel() when no channel has been stored.
        val channel: String = PreferenceStore.getString(
            "key_url_parameter",
            "key_url_parameter_channel",
            DeviceInfo.getChannel()
        )
        // Reads the mode the buttons write; 0 is both the default when nothing is stored and the
        // value the clear button writes, so both cases fall into the else branch.
        var reqType = PreferenceStore.getInt(
            "key_url_parameter",
            "key_url_parameter_user",
            0
        )
        var reqTypeInfo: String
        when (reqType) {
            1 -> reqTypeInfo = "没有uid 也没有sid"
            2 -> reqTypeInfo = "只带有uid"
            3 -> reqTypeInfo = "带有uid 和 sid"
            else -> reqTypeInfo = "未设置使用当前版本默认的只带uid"
        }
        // Example: a stored channel "abc" with mode 2 shows "chanel:abc" followed by the uid-only
        // label.
        tv_info!!.setText("chanel:" + channel + ",防盗链用户信息：" + reqTypeInfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channle)
        editText = findViewById<EditText>(R.id.edit_channel)
        btn_channel = findViewById<Button>(R.id.btn_channel)
        btn_no_uid = findViewById<Button>(R.id.btn_user_noid)
        btn_uid = findViewById<Button>(R.id.btn_user_with_uid)
        btn_uid_sid = findViewById<Button>(R.id.btn_user_wiht_uidandsid)
        btn_user_clear = findViewById<Button>(R.id.btn_user_clear)
        btn_back = findViewById<Button>(R.id.btn_back)
        btn_get_info = findViewById<Button>(R.id.btn_getinfo)
        tv_info = findViewById<TextView>(R.id.tv_info)
        btn_channel!!.setOnClickListener {
            // The text is saved even when it is empty; the empty check only picks which toast
            // appears, and the success toast also needs apply to be true.
            val apply = PreferenceStore.putString(
                "key_url_parameter",
                "key_url_parameter_channel",
                editText!!.text.toString(),
                false
            )
            if (TextUtils.isEmpty(editText!!.text.toString())) {
                ToastUtil.show("channel 设置为空，使用默认")
            } else if (apply) {
                ToastUtil.show("channel 设置为：" + editText!!.text.toString())
            }
        }
        // Each mode button writes a single int to the same key, so the last button pressed wins,
        // and a toast appears only when the put reports success.
        btn_no_uid!!.setOnClickListener {
            val noUidNoSid = 1
            val apply = PreferenceStore.putInt(
                "key_url_parameter",
                "key_url_parameter_user",
                noUidNoSid,
                false
            )
            if (apply) {
                ToastUtil.show("设置为防盗链请求不带 uid 和 sid")
            }
        }
        btn_user_clear!!.setOnClickListener {
            val noUidNoSid = 0
            val apply = PreferenceStore.putInt(
                "key_url_parameter",
                "key_url_parameter_user",
                noUidNoSid,
                false
            )
            if (apply) {
                ToastUtil.show("防盗链用户参数恢复默认")
            }

        }
        btn_uid!!.setOnClickListener {
            val withUid = 2
            val apply = PreferenceStore.putInt(
                "key_url_parameter",
                "key_url_parameter_user",
                withUid,
                false
            )
            if (apply) {
                ToastUtil.show("设置为防盗链请求带 uid ")
            }
        }
        btn_uid_sid!!.setOnClickListener {
            val withUidSid = 3
            val apply = PreferenceStore.putInt(
                "key_url_parameter",
                "key_url_parameter_user",
                withUidSid,
                false
            )
            if (apply) {
                ToastUtil.show("设置为防盗链请求带 uid 和 sid")
            }
        }
        btn_get_info!!.setOnClickListener {
            updateParemter()
        }
        btn_back!!.setOnClickListener { finish() }

        // Called last so that tv_info is already bound; it shows values saved in earlier sessions.
        updateParemter()

    }
}
