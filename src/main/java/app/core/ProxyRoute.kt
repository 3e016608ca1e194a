/*
 * Value type for a proxy route, compared and hashed on address, proxy and socket address together.
 */
package app.core

import java.net.InetSocketAddress
import okhttp3.Address
import java.net.Proxy

/**
 * An immutable description of a path from an [Address] to a server, through a proxy.
 *
 * Instances of this class are thread-safe.
 */
class ProxyRoute(
  @JvmField val address: Address,
  @JvmField val proxy: Proxy,
  @JvmField val socketAddress: InetSocketAddress,
) {
  override fun equals(other: Any?): Boolean =
    other is ProxyRoute &&
      other.address == address &&
      other.proxy == proxy &&
      other.socketAddress == socketAddress

  override fun hashCode(): Int {
    // Combines the same three fields that equals compares, so equal routes always hash equally.
    var result = 17
    result = 31 * result + address.hashCode()
    result = 31 * result + proxy.hashCode()
    result = 31 * result + socketAddress.hashCode()
    return result
  }

  /**
   * Only the socket address is printed, so different routes to the same endpoint look alike in
   * logs.
   */
  override fun toString(): String = "Route{$socketAddress}"
}
