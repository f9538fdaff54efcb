/*
 * Holds a list of ProductDto values as a single object.
 */
package com.melravo.unity.purchasing.dto

data class ProductListDto(
        val products: List<ProductDto>
)
