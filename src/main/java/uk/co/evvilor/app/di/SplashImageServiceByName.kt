package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.network.DcgImageService

/**
 * Finds the image service definitions registered under the given name.
 */
class SplashImageServiceByName(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> {
        // Matches only DcgImageService definitions carrying this name. Other types with the same
        // name are excluded.
        return koinContext.beanRegistry.searchByName(name, DcgImageService::class)
    }
}
