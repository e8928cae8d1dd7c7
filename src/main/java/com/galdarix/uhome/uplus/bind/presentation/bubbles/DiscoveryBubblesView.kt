/*
 * Shows up to three discovered devices as bubbles beside a spinning radar image and passes clicks
 * and discovery requests to a presenter. Construction inflates the layout, sets localized texts,
 * creates and starts a DiscoveryBubblesPresenter bound to this view, starts the radar spin and
 * wires the listeners. Every action goes through the nullable presenter field, which only
 * setPresenter assigns, so nothing reaches a presenter before that call. The presenter reports
 * back through showListView, showNoDeviceView and the jump methods, each of which opens another
 * bind page with the current context cast to Activity.
 */
package com.galdarix.uhome.uplus.bind.presentation.bubbles

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.getIntentClient
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.createJumpNearBindGuidePageParameter
import com.galdarix.uhome.uplus.bind.widget.FiTextView
import com.galdarix.uhome.uplus.bind.widget.ImageTextView

/**
 * The one- and two-argument constructors both delegate here, filling in null attributes and
 * default style 0.
 */
class DiscoveryBubblesView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr), DiscoveryBubblesContract.View {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    // 记录因为点击关闭按钮之后不展示气泡
    private var isCanShow = true

    private lateinit var radarAnimation: ImageView
    private lateinit var tvDiscoveredBubblesDeviceMoreHint: FiTextView
    private lateinit var tvDiscoveredBubblesDeviceTitle: FiTextView
    private lateinit var deviceIndexOne: com.galdarix.uhome.uplus.bind.widget.ImageTextView
    private lateinit var deviceIndexTwo: com.galdarix.uhome.uplus.bind.widget.ImageTextView
    private lateinit var deviceIndexThree: com.galdarix.uhome.uplus.bind.widget.ImageTextView
    private lateinit var ivCloseDiscoveryBubbles: ImageView
    private lateinit var radarDeviceLayout: LinearLayout
    private lateinit var lltDiscoveredBubblesDeviceMore: LinearLayout
    /**
     * Set by startDiscover and read by the "more" click, which forwards it to the radar list page
     * as discovery_list_page_typeCode.
     */
    var appTypeCode: String? = null
    /**
     * Passed as the source page to the presenter's logicPoint calls in the jump methods; it stays
     * null unless initReferPageId runs first.
     */
    private var referPageId: String? = null

    /**
     * While null, bubble clicks, startDiscover, stopDiscover and the tracking calls are skipped
     * silently.
     */
    private var presenter: DiscoveryBubblesContract.Presenter? = null

    // 放在所有属性声明之后，避免初始化中设置的 presenter 被属性初始值覆盖
    init {
        init(context)
    }

    override fun setPresenter(presenter: DiscoveryBubblesContract.Presenter?) {
        this.presenter = presenter
    }

    private fun init(context: Context) {
        // Inflating with this as root attaches the layout to the view, so the lookups below read
        // this view's own children.
        val view = View.inflate(context, R.layout.discovery_bubbles_view, this)
        // Returning true stops touches on empty parts of the bubble area from reaching views
        // behind it, while the children keep their own click handlers.
        view.setOnTouchListener { _, _ ->
            //这里只消费事件
            true
        }
        radarAnimation = view.findViewById(R.id.iv_discovered_bubbles_device_animation)
        tvDiscoveredBubblesDeviceMoreHint = view.findViewById(R.id.tv_discovered_bubbles_device_more_hint)
        tvDiscoveredBubblesDeviceTitle = view.findViewById(R.id.tv_discovered_bubbles_device_title)
        radarDeviceLayout = view.findViewById(R.id.llt_discovered_bubbles_device_device)
        ivCloseDiscoveryBubbles = view.findViewById(R.id.iv_close_discovered_bubbles)
        deviceIndexOne = view.findViewById(R.id.itv_discovered_bubbles_device_one)
        deviceIndexTwo = view.findViewById(R.id.itv_discovered_bubbles_device_two)
        deviceIndexThree = view.findViewById(R.id.itv_discovered_bubbles_device_three)
        lltDiscoveredBubblesDeviceMore = view.findViewById(R.id.llt_discovered_bubbles_device_more)

        tvDiscoveredBubblesDeviceMoreHint.text = LanguageManager.getHintText("more", R.string.more, context)
        tvDiscoveredBubblesDeviceTitle.text = LanguageManager.getHintText("click_add_device", R.string.click_add_device, context)

        // The new presenter is not kept in a field, and start() runs during construction, before
        // initReferPageId or startDiscover can be called.
        DiscoveryBubblesPresenter(context, this).apply {
            start()
        }
        //启动雷达配网动画
        startAnimation()

        //视图点击事件
        setListener()

    }

    fun initReferPageId(referPageId: String?){
        this.referPageId = referPageId
    }

    /**
     * 根据typecode查找设备
     */
    fun startDiscover(appTypeCode: String?, appTypeName: String?) {
        // Stored before the presenter call, so the "more" click carries the type code even when no
        // presenter is set.
        this.appTypeCode = appTypeCode
        presenter?.startDiscover(appTypeCode, appTypeName)
    }

    /**
     * 停止搜索
     */
    fun stopDiscover() {
        presenter?.stopDiscover()
    }

    private fun setListener()
    {
        //点击按钮时，气泡不再展示
        ivCloseDiscoveryBubbles.setOnClickListener {
            // Clearing isCanShow makes later showListView calls return early, so fresh results
            // cannot show the bubbles again; nothing in this class sets it back to true.
            visibility = GONE
            isCanShow = false
            stopDiscover()
        }

        //点击了第一个气泡，绑定设备
        deviceIndexOne.setClickListener(object : ImageTextView.ImageTextViewClickListener{
            // An empty bubble passes null and is ignored, so only a bubble that holds a device
            // starts binding.
            override fun onViewClick(view: View, discoverInfo: DiscoveryInfo?) {
                if (null != discoverInfo){
                    presenter?.bindDevice(discoverInfo)
                }
            }

        })
        //点击了第二个气泡，绑定设备
        deviceIndexTwo.setClickListener(object : ImageTextView.ImageTextViewClickListener{
            override fun onViewClick(view: View, discoverInfo: DiscoveryInfo?) {
                if (null != discoverInfo){
                    presenter?.bindDevice(discoverInfo)
                }
            }

        })

        //点击了第三个气泡，绑定设备
        deviceIndexThree.setClickListener(object : ImageTextView.ImageTextViewClickListener{
            override fun onViewClick(view: View, discoverInfo: DiscoveryInfo?) {
                if (null != discoverInfo){
                    presenter?.bindDevice(discoverInfo)
                }
            }

        })

        //点击更多气泡，跳转到设备列表页面
        lltDiscoveredBubblesDeviceMore.setOnClickListener {
            // The tracking call runs before navigation; the context must be an Activity or the
            // cast below throws.
            presenter?.firebaseRadarDeviceMoreClick()
            context?.let {
                val param = HashMap<String, String>()
                param["referUrl"] = BindPageId.PAGE_HOME_BINDHOME.pageId
                // The type code is added only when startDiscover received a non-null one.
                appTypeCode?.let { typeCode -> param["discovery_list_page_typeCode"] = typeCode }
                getIntentClient().goToPage(BindPageId.PAGE_RADAR_LIST, it as Activity, param)
            }
        }
    }

    /**
     * 雷达配网动画
     */
    private fun startAnimation() {
        // Clearing first stops any running animation, so calling this again does not stack a
        // second rotation.
        radarAnimation.clearAnimation()
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.device_loading_anim)
        // An infinite repeat keeps the radar spinning until the animation is cleared.
        rotateAnimation.repeatCount = Animation.INFINITE
        radarAnimation.startAnimation(rotateAnimation)
    }

    override fun showNoDeviceView() {
        visibility = GONE
    }

    override fun showListView(discoverList: List<DiscoveryInfo>)
    {
        // Blocks results that arrive after the close button was pressed.
        if(false == isCanShow){
            return
        }

        visibility = VISIBLE
        // Bubbles take the list from its end: for [A, B, C, D, E], bubble one gets E, two gets D
        // and three gets C. For [A], bubble one gets A and the others get null, which leaves them
        // empty.
        val discoverInfo1 = if(true == discoverList.isNotEmpty()) discoverList[discoverList.size - 1] else null
        val discoverInfo2 = if(1 < discoverList.size) discoverList[discoverList.size - 2] else null
        val discoverInfo3 = if(2 < discoverList.size) discoverList[discoverList.size - 3] else null
        // 1 2 3 设备图标赋值
        deviceIndexOne.setDiscoverInfo(discoverInfo1)
        deviceIndexTwo.setDiscoverInfo(discoverInfo2)
        deviceIndexThree.setDiscoverInfo(discoverInfo3)
        // 显示更多
        if (3 < discoverList.size) {
            lltDiscoveredBubblesDeviceMore.visibility = VISIBLE
        } else {
            lltDiscoveredBubblesDeviceMore.visibility = INVISIBLE
        }
    }

    override fun jumpWifiConnectPage() {
        context?.let {
            // Records the end of the model selection step, with referPageId as the source and the
            // Wi-Fi connect page as the target.
            presenter?.logicPointSelectModelEnd(referPageId, BindPageId.PAGE_WIFI_WIFICONNECT.pageId)
            val param = HashMap<String, String>()
            param["referUrl"] = BindPageId.PAGE_HOME_BINDHOME.pageId

            getIntentClient().goToPage(
                BindPageId.PAGE_WIFI_WIFICONNECT,
                it as Activity,
                param
            )
        }
    }

    override fun jumpBindProgressPage() {
        context?.let {
            // All three tracking calls name the binding page as the target, closing the model,
            // Wi-Fi and device-config steps together.
            presenter?.logicPointSelectModelEnd(referPageId, BindPageId.PAGE_BIND_BINDING.pageId)
            presenter?.logicPointSetWifiEnd(referPageId, BindPageId.PAGE_BIND_BINDING.pageId)
            presenter?.logicPointDeviceConfigEnd(referPageId, BindPageId.PAGE_BIND_BINDING.pageId)

            val param = HashMap<String, String>()
            param["referUrl"] = BindPageId.PAGE_HOME_BINDHOME.pageId

            // Unlike jumpWifiConnectPage, this uses the five-argument goToPage overload with null
            // and 0, as do the two jump methods below.
            getIntentClient().goToPage(
                BindPageId.PAGE_BIND_BINDING,
                it as Activity,
                param,
                null,
                0
            )
        }
    }

    override fun jumpNearBindGuidePage(discoveryInfo: DiscoveryInfo) {
        context?.let {
            // The parameters come entirely from the helper, so this jump adds no referUrl and
            // makes no tracking calls.
            val param: Map<String, String> = createJumpNearBindGuidePageParameter(discoveryInfo)

            getIntentClient().goToPage(
                BindPageId.PAGE_NEAR_BIND_GUIDE,
                it as Activity,
                param,
                null,
                0
            )
        }
    }

    /**
     * Sends only the referUrl and makes no tracking calls, unlike jumpWifiConnectPage and
     * jumpBindProgressPage.
     */
    override fun jumpNewDirectLinkKeyPage() {
        context?.let {
            val param = HashMap<String, String>()
            param["referUrl"] = BindPageId.PAGE_HOME_BINDHOME.pageId

            getIntentClient().goToPage(
                BindPageId.PAGE_NEW_DIRECT_LINK_KEY,
                it as Activity,
                param,
                null,
                0
            )
        }
    }
}
