/*
 * Represents a click on a push action button as a trigger action. Its JSON body carries the
 * campaign id under "cid" and the action id under "a", and create builds both the body and the
 * instance.
 */
package braze.app

import com.braze.enums.EventType
import org.json.JSONException
import org.json.JSONObject

/**
 * [TriggerAction] for a clicked push action button. [actionIsNone] tells whether
 * the action type is "ab_none".
 */
class PushActionTrigger(
    type: EventType,
    jsonObject: JSONObject,
    actionType: String
) : TriggerAction(type, jsonObject) {
    /**
     * Computed once at construction; the action type string itself is not kept.
     */
    val actionIsNone = actionType == "ab_none"

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun create(
            campaignId: String,
            actionId: String,
            actionType: String
        ): ITriggerAction {
            val jsonObject = JSONObject()
            jsonObject.put("cid", campaignId)
            jsonObject.put("a", actionId)

            return PushActionTrigger(
                type = EventType.PUSH_ACTION_BUTTON_CLICKED,
                jsonObject = jsonObject,
                actionType = actionType
            )
        }
    }
}
