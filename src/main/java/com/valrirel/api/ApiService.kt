/*
 * Retrofit contract for the backend's HTTP API, grouped into auth, files, shares, tasks and email
 * calls. Each method only builds a Call, which sends nothing until the caller executes or enqueues
 * it. Authenticated methods take the whole Authorization header value as a plain string, so the
 * caller supplies it on every call, while share-slug and guest-token calls send no header.
 * Retrofit leaves out null query values and a null part, and streaming downloads return a
 * ResponseBody that the caller must read and close.
 */
package com.valrirel.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * checkCompatibility, the first call below, sends client, version and optional channel as query
 * values and takes no Authorization header.
 */
interface ApiService {

    // Auth

    @GET("api/version/compatibility")
    fun checkCompatibility(
        @Query("client") client: String,
        @Query("version") version: String,
        @Query("channel") channel: String? = null
    ): Call<VersionCompatibilityResponse>

    /**
     * Login carries no Authorization header, unlike the session calls that follow it.
     */
    @POST("api/auth/login")
    fun login(@Body request: LoginRequest): Call<LoginResponse>

    @POST("api/auth/logout")
    fun logout(@Header("Authorization") token: String): Call<MessageResponse>

    @GET("api/auth/me")
    fun authMe(@Header("Authorization") token: String): Call<AuthMeResponse>

    /**
     * Granting a privilege and issuing a guest token both need an existing session header and post
     * the request object as the body.
     */
    @POST("api/auth/privilege")
    fun grantPrivilege(
        @Header("Authorization") token: String,
        @Body request: GrantSessionPrivilegeRequest
    ): Call<GrantSessionPrivilegeResponse>

    @POST("api/auth/guest-token")
    fun issueGuestToken(
        @Header("Authorization") token: String,
        @Body request: IssueGuestTokenRequest
    ): Call<IssueGuestTokenResponse>

    // Files

    @GET("api/files")
    fun listFiles(
        @Header("Authorization") token: String,
        @Query("type") type: FileType? = null,
        @Query("limit") limit: Int? = null,
        @Query("offset") offset: Int? = null
    ): Call<ListFilesResponse>

    /**
     * The raw RequestBody is the whole upload, not a multipart form, and the file name and
     * optional guest token travel as query values that are left out when null.
     */
    @POST("api/files")
    fun uploadFile(
        @Header("Authorization") token: String,
        @Query("guest_token") guestToken: String? = null,
        @Query("name") name: String? = null,
        @Body body: RequestBody
    ): Call<FileResponse>

    /**
     * Streaming keeps Retrofit from buffering the whole file in memory, so the caller must consume
     * and close the body.
     */
    @Streaming
    @GET("api/files/{id}")
    fun downloadFile(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Call<ResponseBody>

    /**
     * Same path as downloadFile, but authorized by the guest token in the query instead of a
     * header.
     */
    @Streaming
    @GET("api/files/{id}")
    fun downloadSharedFile(
        @Path("id") id: String,
        @Query("guest_token") guestToken: String
    ): Call<ResponseBody>

    /**
     * This path has no api/ prefix and no credentials; the slug alone selects the download.
     */
    @Streaming
    @GET("s/{slug}/download")
    fun downloadShareBySlug(@Path("slug") slug: String): Call<ResponseBody>

    @DELETE("api/files/{id}")
    fun deleteFile(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Call<MessageResponse>

    /**
     * Download, delete and this call share the api/files/{id} path, so only the HTTP method tells
     * the server which action is meant.
     */
    @PATCH("api/files/{id}")
    fun patchProtected(
        @Header("Authorization") token: String,
        @Path("id") id: String,
        @Body request: PatchProtectedRequest
    ): Call<FileResponse>

    // Shares

    @POST("api/files/{id}/share")
    fun createShare(
        @Header("Authorization") token: String,
        @Path("id") id: String,
        @Body request: CreateShareRequest
    ): Call<CreateShareResponse>

    /**
     * Resolves a slug with no credentials, while createShare above needs a session header.
     */
    @GET("api/shares/{slug}")
    fun resolveShare(@Path("slug") slug: String): Call<ResolveShareResponse>

    // Tasks

    @Multipart
    @POST("api/tasks/photo")
    fun createTaskPhotoJob(
        @Header("Authorization") token: String,
        @Part photo: MultipartBody.Part,
        @Part taskName: MultipartBody.Part,
        @Part cupFileId: MultipartBody.Part? = null
    ): Call<TaskJobResponse>

    /**
     * The photo job above is multipart: each Part carries its own form name, and a null cupFileId
     * is dropped. QR and link tasks instead post a one-field body and share the QrTaskResponse
     * type.
     */
    @POST("api/tasks/qr")
    fun createTaskFromQr(
        @Header("Authorization") token: String,
        @Body request: CreateQrTaskRequest
    ): Call<QrTaskResponse>

    @POST("api/tasks/link")
    fun createTaskFromLink(
        @Header("Authorization") token: String,
        @Body request: CreateTaskLinkRequest
    ): Call<QrTaskResponse>

    /**
     * Returns the same TaskJobResponse type as creating a photo job or fetching one by id.
     */
    @GET("api/tasks/jobs/current")
    fun getCurrentTaskJob(@Header("Authorization") token: String): Call<TaskJobResponse>

    @GET("api/tasks/jobs/{id}")
    fun getTaskJob(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Call<TaskJobResponse>

    /**
     * Cancelling is a DELETE on the job path, and the draft is fetched from the separate /download
     * sub-path below.
     */
    @DELETE("api/tasks/jobs/{id}")
    fun cancelTaskJob(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Call<MessageResponse>

    @Streaming
    @GET("api/tasks/jobs/{id}/download")
    fun downloadTaskDraft(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Call<ResponseBody>

    // Email

    @POST("api/files/{id}/email")
    fun sendFileByEmail(
        @Header("Authorization") token: String,
        @Path("id") id: String,
        @Body request: SendFileEmailRequest
    ): Call<SendFileEmailResponse>

    /**
     * The ids in this list are the ones deleteEmailRecipient takes.
     */
    @GET("api/email-recipients")
    fun listEmailRecipients(@Header("Authorization") token: String): Call<EmailRecipientsResponse>

    @DELETE("api/email-recipients/{id}")
    fun deleteEmailRecipient(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Call<MessageResponse>
}
