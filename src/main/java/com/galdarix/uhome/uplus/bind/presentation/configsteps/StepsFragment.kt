/*
 * Shows one configuration step as a description text plus an image fetched from a URL. Both values
 * travel in the fragment's arguments bundle under the keys written by newInstance. onCreateView
 * reads them back. The text is converted from HTML to plain text, and the image view is sized from
 * the screen width before Glide loads into it.
 */
package com.galdarix.uhome.uplus.bind.presentation.configsteps

import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.databinding.FragmentConfigStepsBinding
import com.galdarix.uhome.uplus.bind.util.StandardUtil

/**
 * The [StepsFragment] shows one configuration step: an image
 * and the description of this step.
 */
class StepsFragment : Fragment() {
    var value: String? = null
        private set
    lateinit var binding: FragmentConfigStepsBinding
    /**
     * Builds a separate fragment instead of changing this one, so it needs an existing instance to
     * call it on; a null img is stored as null.
     */
    fun newInstance(value: String, img: String?): StepsFragment {
        val fragment = StepsFragment()
        val bundle = Bundle()
        bundle.putString("step_Fragment_des", value)
        bundle.putString("step_Fragment_img", img)
        fragment.arguments = bundle
        return fragment
    }



    /**
     * Inflates the current view and shows the step's description and image.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentConfigStepsBinding.inflate(layoutInflater)

        // Lets a long description scroll inside its own TextView.
        binding.tvMainText.movementMethod = ScrollingMovementMethod.getInstance()
        // If the fragment was created without arguments, neither the text nor the image is set.
        arguments?.let {
            showDescription(it.getString("step_Fragment_des"))
            downloadImageFile(it.getString("step_Fragment_img"))
        }
        return binding.root

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Loads the step image from the given URL into the header view.
     */
    private fun downloadImageFile(urlString: String?) {
       activity?.run {
            val screenWidth = StandardUtil.getScreenWidth(this)
            // With a screen width of 1080 and dip2px returning 144, the image is 936 wide and 702
            // high, a 4:3 box.
            val imageWidth = screenWidth - StandardUtil.dip2px(this, 48f)
            val layoutParams = binding.givMainHead.layoutParams
            layoutParams.width = imageWidth
            layoutParams.height = (imageWidth * 0.75).toInt()
            binding.givMainHead.layoutParams = layoutParams
            // The same default drawable is shown while loading and when the load fails or the URL
            // is null.
            Glide.with(this)
                .load(urlString)
                .placeholder(R.drawable.bind_step_icon_defalut)
                .error(R.drawable.bind_step_icon_defalut)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(RoundedCorners(StandardUtil.dip2px(this, 8f)))
                .into(binding.givMainHead)
        }
    }

    /**
     * Shows the step description as plain text.
     */
    private fun showDescription(description: String?) {
        if (null != activity && null!=description) {
            // Calling toString on the result drops the spans, so HTML tags such as bold are lost
            // and only their text stays.
            val html = Html.fromHtml(description).toString()
            binding.tvMainText.text = html
            binding.tvMainText.setTextAppearance(R.style.subheadline_regular)
            binding.tvMainText.setTextColor(resources.getColor(R.color.item_default_primary))
        }
    }

}
