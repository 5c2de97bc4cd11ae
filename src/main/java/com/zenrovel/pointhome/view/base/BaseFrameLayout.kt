package com.zenrovel.pointhome.view.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * Inflates the subclass's binding B into this layout. binding is ready before any subclass init
 * runs, so subclasses may use it there.
 */
abstract class BaseFrameLayout<B : ViewBinding>(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    @Suppress("UNCHECKED_CAST")
    protected val binding: B = bindingClass()
        .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
        .invoke(null, LayoutInflater.from(context), this, true) as B

    /**
     * The first ViewBinding type argument up the class chain, e.g. BaseButtonView<B> of a
     * CashButtonView.
     */
    private fun bindingClass(): Class<*> {
        var type: Class<*> = javaClass
        while (true) {
            (type.genericSuperclass as? ParameterizedType)?.actualTypeArguments
                ?.firstOrNull { it is Class<*> && ViewBinding::class.java.isAssignableFrom(it) }
                ?.let { return it as Class<*> }
            type = type.superclass
        }
    }
}
