package unnamed

// Renamed library names that the api package imports: Gson's @SerializedName and JsonElement,
// OkHttp's ResponseBody.
typealias k21 = com.google.gson.annotations.SerializedName
typealias JsonKey = com.google.gson.annotations.SerializedName
typealias wd0 = com.google.gson.JsonElement
typealias ResponseBody = okhttp3.ResponseBody
