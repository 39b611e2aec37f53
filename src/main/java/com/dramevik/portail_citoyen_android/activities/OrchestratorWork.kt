/*
 * The Future receivers are never read. Each extension only forwards to an OrchestratorActivity
 * method or to requestPukCoroutine and passes a new empty Ref.ObjectRef for the callee to fill.
 * Because a holder is created per call, no result is shared between two calls.
 */
package com.dramevik.portail_citoyen_android.activities

import java.util.concurrent.Future
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * The server exchanges of the orchestrator (operation code confirmation and the PUK requests),
 * each run by its coroutine with a fresh holder for the (body, HTTP code) result.
 */
internal suspend fun Future<JSONObject>?.confirmOCWork(activity: OrchestratorActivity) =
    activity.confirmOcOperation(Ref.ObjectRef())

/**
 * It shares its name with the non-extension overload below and is told apart by its receiver and
 * parameters.
 */
internal suspend fun Future<JSONObject>?.createRequestPukWork(activity: OrchestratorActivity) =
    activity.createRequestPukCoroutine(Ref.ObjectRef())

/** Handles the access token fetched for the PUK request. */
internal suspend fun createRequestPukWork(getAccessToken: Ref.ObjectRef<List<String?>>, activity: OrchestratorActivity) =
    activity.requestPukStatus(getAccessToken)

/**
 * requestNumber and accessToken pass straight through; the fresh holder is the only value added
 * here.
 */
internal suspend fun Future<JSONObject>?.getPukWork(requestNumber: List<String>, accessToken: String, activity: OrchestratorActivity) =
    activity.getPukCoroutine(Ref.ObjectRef(), requestNumber, accessToken)

/**
 * Unlike its neighbours, this calls the top-level requestPukCoroutine with the activity as an
 * argument. killLastRequest passes through unchanged.
 */
internal suspend fun Future<JSONObject>?.requestPukWork(activity: OrchestratorActivity, accessToken: String, killLastRequest: Boolean) =
    requestPukCoroutine(Ref.ObjectRef(), activity, accessToken, killLastRequest)

/**
 * No holder is created here; deletePukCoroutine gets only the request numbers.
 */
internal suspend fun deletePukWork(requestNumber: List<String>, activity: OrchestratorActivity) =
    activity.deletePukCoroutine(requestNumber)

/** After the web flow of a PIN parcours: the PUK request, then its time limit. */
internal suspend fun loadContentCoroutine(activity: OrchestratorActivity) = activity.loadContentDelay()
