/*
 * Sends the request over an already-open exchange and reads back the response, as the last step of
 * the interceptor chain. Headers go first. A body follows only for methods that permit one,
 * possibly after waiting for a 100-continue reply, and a duplex body is left open for later
 * writing. A send failure that the exchange has recorded is held back so the response can still be
 * read, then rethrown with any read error suppressed into it. The response gets its timestamps,
 * handshake and body, and connection reuse is stopped when either side asked to close.
 */
package app.core

import java.io.IOException
import java.net.ProtocolException

/** This is the last interceptor in the chain. It makes a network call to the server. */
class RequestInterceptor2(
  private val forWebSocket: Boolean,
) : Interceptor {

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val realChain = chain as RealChain
    // The chain must already carry an exchange; a null one throws here.
    val exchange = realChain.exchange!!
    var request = realChain.request
    val requestBody = request.body
    // Taken before any header is written, so sentRequestAtMillis covers the whole send.
    val sentRequestMillis = System.currentTimeMillis()

    // Cleared once responseHeadersStart has fired, so the event is not reported a second time for
    // the same headers.
    var invokeStartEvent = true
    var responseBuilder: Response.Builder? = null
    // Holds a send failure after which the response may still be readable; see the catch below.
    var sendRequestException: IOException? = null
    try {
      exchange.writeRequestHeaders(request)

      if (okhttp3.internal.http.HttpMethod.permitsRequestBody(request.method) && requestBody != null) {
        // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
        // Continue" response before transmitting the request body. If we don't get that, return
        // what we did get (such as a 4xx response) without ever transmitting the request body.
        if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
          try {
            // Headers must reach the server before waiting, or the server has nothing to answer.
            exchange.codec.flushRequest()
          } catch (e: IOException) {
            exchange.eventListener.requestFailed(exchange.call, e)
            exchange.trackFailure(e)
            throw e
          }
          // A null result leads on to sending the body below; a non-null builder skips the body
          // and is used as the response.
          responseBuilder = exchange.readResponseHeaders(true)
          exchange.eventListener.responseHeadersStart(exchange.call)
          invokeStartEvent = false
        }
        if (responseBuilder == null) {
          if (requestBody.isDuplex()) {
            // Prepare a duplex body so that the application can send a request body later.
            try {
              exchange.codec.flushRequest()
            } catch (e: IOException) {
              exchange.eventListener.requestFailed(exchange.call, e)
              exchange.trackFailure(e)
              throw e
            }
            // The sink is not closed here, so the application can keep writing the duplex body
            // after this method returns; finishRequest is skipped for it below.
            val bufferedRequestBody = exchange.createRequestBody(request, true).buffer()
            requestBody.writeTo(bufferedRequestBody)
          } else {
            // Write the request body if the "Expect: 100-continue" expectation was met.
            val bufferedRequestBody = exchange.createRequestBody(request, false).buffer()
            requestBody.writeTo(bufferedRequestBody)
            bufferedRequestBody.close()
          }
        } else {
          // Marks the request side done without any body having been sent.
          exchange.call.messageDone(exchange, true, false, null)
          if (!exchange.connection.isMultiplexed) {
            // If the "Expect: 100-continue" expectation wasn't met, prevent the HTTP/1 connection
            // from being reused. Otherwise, we're still obligated to transmit the request body to
            // leave the connection in a consistent state.
            exchange.codec.connection.noNewExchanges()
          }
        }
      } else {
        exchange.call.messageDone(exchange, true, false, null)
      }

      // Duplex bodies are finished by whoever keeps writing them, so only other requests are
      // completed here.
      if (requestBody == null || !requestBody.isDuplex()) {
        try {
          exchange.codec.finishRequest()
        } catch (e: IOException) {
          exchange.eventListener.requestFailed(exchange.call, e)
          exchange.trackFailure(e)
          throw e
        }
      }
    } catch (e: IOException) {
      if (e is ConnectionShutdownException) {
        throw e // No request was sent so there's no response to read.
      }
      // Only failures the exchange has recorded fall through, so the server's response can still
      // be read and reported.
      if (!exchange.hasFailure) {
        throw e // Don't attempt to read the response; we failed to send the request.
      }
      sendRequestException = e
    }

    try {
      if (responseBuilder == null) {
        // Reached both for normal requests and after a recorded send failure; the !! throws if no
        // builder comes back.
        responseBuilder = exchange.readResponseHeaders(false)!!
        if (invokeStartEvent) {
          exchange.eventListener.responseHeadersStart(exchange.call)
          invokeStartEvent = false
        }
      }
      var response = responseBuilder
          .request(request)
          .handshake(exchange.connection.handshake)
          .sentRequestAtMillis(sentRequestMillis)
          .receivedResponseAtMillis(System.currentTimeMillis())
          .build()
      // For example, a 103 is dropped: the next headers are read and replace it. Only one
      // informational response is skipped this way.
      var code = response.code

      // Handle informational responses other than 101 immediately.
      if (code == 100 || code in 102 until 200) {
        // The server sent an informational response. Try again to read the actual response
        // status.
        responseBuilder = exchange.readResponseHeaders(false)!!
        if (invokeStartEvent) {
          exchange.eventListener.responseHeadersStart(exchange.call)
        }
        response = responseBuilder
            .request(request)
            .handshake(exchange.connection.handshake)
            .sentRequestAtMillis(sentRequestMillis)
            .receivedResponseAtMillis(System.currentTimeMillis())
            .build()
        code = response.code
      }

      // Fired once, for the final response headers only.
      exchange.eventListener.responseHeadersEnd(exchange.call, response)

      // Only a 101 on a WebSocket call skips opening the body from the exchange, leaving the
      // stream for the upgrade.
      response = if (forWebSocket && code == 101) {
        // Connection is upgrading, but we need to ensure interceptors see a non-null response body.
        response.newBuilder()
            .body(TlsUtil.EMPTY_RESPONSE)
            .build()
      } else {
        response.newBuilder()
            .body(exchange.openResponseBody(response))
            .build()
      }

      // A close request from either the request or the response stops further exchanges on this
      // connection.
      if ("close".equals(response.request.header("Connection"), ignoreCase = true) ||
          "close".equals(Response.header("Connection", response), ignoreCase = true)
      ) {
        exchange.codec.connection.noNewExchanges()
      }

      // 204 and 205 carry no content, so a positive Content-Length is a protocol error; an unknown
      // length of -1 passes.
      if ((code == 204 || code == 205) && (response.body?.contentLength() ?: -1L) > 0L) {
        throw ProtocolException(
            "HTTP $code had non-zero Content-Length: ${response.body?.contentLength()}")
      }
      return response
    } catch (e: IOException) {
      // The original send failure is the one reported, with the read error attached as suppressed.
      if (sendRequestException != null) {
        sendRequestException.addSuppressed(e)
        throw sendRequestException
      }
      throw e
    }
  }
}
