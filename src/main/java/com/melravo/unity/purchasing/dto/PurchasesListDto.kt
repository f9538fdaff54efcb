/*
 * Holds a list of PurchaseDto values as a single object.
 */
package com.melravo.unity.purchasing.dto

data class PurchasesListDto(
        val purchases: List<PurchaseDto>
)
