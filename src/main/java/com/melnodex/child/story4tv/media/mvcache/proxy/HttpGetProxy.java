/*
 * Runs a local HTTP proxy on the loopback address that stands between a media player and a remote
 * media server. It forwards the player's GET to the server, relays the reply back, and copies the
 * body bytes into a cache through IHttpCacheFilter. The constructor binds a server socket and
 * starts a background thread that runs the accept loop. getLocalURL must run before the player
 * connects, because it sets remoteHost, remotePort and serverAddress, which Proxy.run reads. Every
 * cache call passes the CommonBean given to setPlayingMv. destoryProxy closes the server socket,
 * which ends the accept loop.
 */
package com.melnodex.child.story4tv.media.mvcache.proxy;

import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.media.mvcache.cache.IHttpCacheFilter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

public class HttpGetProxy {

	public static final String TAG = "Video_httpGetProxy";

	private Proxy proxy;

	private boolean mEnable;
	private IHttpCacheFilter httpCacheFilter;
	private String mUrl;
	private String mMediaUrl;
	private String remoteHost;
	private int remotePort = -1;
	private String localHost;
	private int localPort;
	private ServerSocket localServer = null;
	private SocketAddress serverAddress;
	private Config.ProxyResponse proxyResponse = null;

	private CommonBean playingMv;
	private boolean mContinusPlay;

	public HttpGetProxy(IHttpCacheFilter httpCacheFilter) {

		this.proxy = null;
		this.mEnable = false;
		try {
			this.httpCacheFilter = httpCacheFilter;
			localHost = "127.0.0.1";
			// Port 0 lets the system pick a free port, which is read back on the next step. The
			// backlog is 1, and the socket is bound only to the loopback host.
			localServer = new ServerSocket(0, 1,
					InetAddress.getByName(localHost));
			localPort = localServer.getLocalPort();

			new Thread() {
				public void run() {
					startProxy();
				}
			}.start();
			// Reached only after the socket is bound and the thread has started. Any exception
			// leaves mEnable false, so getLocalURL hands back the remote URL unchanged.
			this.mEnable = true;
		} catch (Exception e) {
			this.mEnable = false;
		}
	}

	public boolean getEnable() {
		return mEnable;
	}

	public String getLocalURL(String Url) {
		if (TextUtils.isEmpty(Url))
			return "";
		mUrl = Url;
		if (!getEnable()) {
			return mUrl;
		}
		this.mMediaUrl = mUrl;
		URI uri = null;
		try {
			uri = URI.create(mMediaUrl);
		} catch (Exception e) {
		}
		if (uri == null) {
			return null;
		}
		remoteHost = uri.getHost();
		if (TextUtils.isEmpty(remoteHost)) {
			return null;
		}
		String localUrl;
		if (uri.getPort() != -1) {
			serverAddress = new InetSocketAddress(remoteHost, uri.getPort());
			remotePort = uri.getPort();
			localUrl = mMediaUrl.replace(remoteHost + ":" + uri.getPort(),
					localHost + ":" + localPort);
		} else {
			// With no port in the URL, the upstream connection uses port 80. remotePort is set to
			// -1 so HttpParser can tell that the URL gave no port.
			serverAddress = new InetSocketAddress(remoteHost, 80);
			remotePort = -1;
			localUrl = mMediaUrl.replace(remoteHost, localHost + ":"
					+ localPort);
		}

		return localUrl;
	}

	/**
	 * The loop ends in one of two ways: localServer is found null after accept returns, or accept
	 * throws (for example, once destoryProxy closes the server socket). Every exit path closes the
	 * current Proxy's sockets and clears the field.
	 */
	private void startProxy() {
		try {
			while (true) {

				if (localServer == null) {
					break;
				}
				Socket sckPlayer = localServer.accept();
				AppLog.i(TAG, "......after accept...........");
				// Closes any sockets still held by the previous Proxy before replacing it.
				if (proxy != null) {
					AppLog.i(TAG, "......close Sockets...........");
					proxy.closeSockets();
				}
				AppLog.i(TAG, "......started...........");
				proxy = new Proxy(sckPlayer);
				// run executes on this accept thread, so connections are served one after another.
				// A new accept happens only after the current connection finishes.
				proxy.run();
			}
			if (proxy != null) {
				proxy.closeSockets();
				proxy = null;
			}
			AppLog.i(TAG, "......break...........");
		} catch (IOException e) {
			if (proxy != null) {
				proxy.closeSockets();
				proxy = null;
			}
			AppLog.i(TAG, "......return...........");
			return;
		} catch (Throwable e) {
			if (proxy != null) {
				proxy.closeSockets();
				proxy = null;
			}
			return;
		}
	}

	public CommonBean getPlayingMv() {
		return playingMv;
	}

	/**
	 * bContinusPlay decides whether Proxy.run first replays an unfinished cache file to the player
	 * before fetching the rest from the server.
	 */
	public void setPlayingMv(CommonBean awork,boolean bContinusPlay) {
		this.playingMv = awork;
		this.mContinusPlay = bContinusPlay;
	}

	/**
	 * Each cache method below forwards to the filter with playingMv. When the filter is null, as
	 * it is after destoryProxy, the method does nothing or returns false or null.
	 */
	public void appendCacheToFile(byte[] remote_reply, int bytes_read,long beginPos) {
		if (httpCacheFilter != null) {
			httpCacheFilter.appendCacheToFile(playingMv, remote_reply, bytes_read,beginPos);
		}
	}

	public boolean hasUnFinishCacheFile() {
		if (httpCacheFilter != null) {
			return httpCacheFilter.hasUnFinishCacheFile(playingMv);
		}
		return false;
	}

	public void saveUnfinishCacheFile() {
		if (httpCacheFilter != null) {
			httpCacheFilter.saveUnfinishCacheFile(playingMv);
		}
	}

	public void saveFinishCacheFile() {
		if (httpCacheFilter != null) {
			httpCacheFilter.saveFinishCacheFile(playingMv);
		}
	}

	public void loadCacheFileToAppend(int range, long fileSize) {
		if (httpCacheFilter != null) {
			httpCacheFilter.loadCacheFileToAppend(playingMv, range, fileSize);
		}
	}

	public File getOldCacheFile() {
		if (httpCacheFilter != null) {
			return httpCacheFilter.getOldCacheFile(playingMv);
		}
		return null;
	}

	public void createCacheFile(byte[] body, long fileSize,long startPos) {
		if (httpCacheFilter != null) {
			httpCacheFilter.createCacheFile(playingMv, body, fileSize,startPos);
		}

	}

	/**
	 * Closing the sockets from another thread makes the blocking reads in Proxy.run throw. run
	 * then falls into its catch block and returns.
	 */
	public void closeProxySockets() {
		if (proxy != null) {
			AppLog.d(TAG, "closeProxySockets");
			proxy.closeSockets();
		}

	}

	/**
	 * Cleared in this order so that nothing new is served or cached. Closing localServer unblocks
	 * accept and ends startProxy.
	 */
	public void destoryProxy() {
		mEnable = false;
		httpCacheFilter = null;
		if (proxy != null) {
			proxy.closeSockets();
			proxy = null;
		}
		if (localServer != null) {
			try {
				localServer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			localServer = null;
		}

	}

	/**
	 * Holds one player connection and the upstream server connection opened for it.
	 */
	private class Proxy {

		private Socket sckPlayer = null;
		private Socket sckServer = null;

		public Proxy(Socket socket) {
			sckPlayer = socket;
		}

		/**
		 * Each reference is cleared after closing, so calling this again does nothing.
		 */
		public void closeSockets() {
			try {
				if (sckPlayer != null) {
					sckPlayer.close();
					sckPlayer = null;
				}
				if (sckServer != null) {
					sckServer.close();
					sckServer = null;
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Works in three phases. First, it reads player requests, answering HEAD requests over a
		 * one-shot server connection and stopping at the first other request. Second, it sends
		 * that request upstream and relays the reply, treating the first chunk as the header.
		 * Third, it records the cache as finished or unfinished.
		 */
		public void run() {
			byte[] ba = new byte[1024];
			byte[] buffer = new byte[8192];
			Config.ProxyRequest pr = null;
			// proxyResponse is an outer-class field, so it is reset for each connection.
			proxyResponse = null;
			long allSize = 0;
			int nTimes = 0;
			// set once the server's response header has been handled
			boolean bHeaderSent = false;
			try {
				AppLog.i(TAG,
						"<--------------begin request data--------------------->");
				AppLog.i(TAG, "thread id:" + Thread.currentThread().getId());
				HttpParser httpParser = new HttpParser(remoteHost, remotePort,
						localHost, localPort);
				HttpGetProxyUtils proxyUtils = new HttpGetProxyUtils(sckPlayer,
						serverAddress);
				long fileLength = 0;
				while (true) {
					int n = sckPlayer.getInputStream().read(ba);
					if (n == -1) {
						break;
					}
					AppLog.d(TAG, "读取mediaplayer的请求字符串header信息");
					byte[] requestHeader = httpParser.getRequestHeader(ba, n);
					// A null result sends the loop back for another read from the player.
					if (requestHeader == null) {
						continue;
					}
					pr = httpParser.getProxyRequest(requestHeader);
					if (pr.isHeadRequest) {
						AppLog.i(TAG, "is head request");
						sckServer = proxyUtils.sentToServer(pr._header);
						if (sckServer != null) {
							n = sckServer.getInputStream().read(buffer);
							if (n != -1) {
								proxyResponse = httpParser.getProxyResponse(
										buffer, n);
								if (proxyResponse != null) {
									// The file length from the HEAD reply is kept for the GET
									// request that follows.
									fileLength = proxyResponse._fileLength;
									proxyUtils.sendToMP(proxyResponse._header);
								}
							}
						}
						if (sckServer != null) {
							sckServer.close();
							sckServer = null;
						}
						continue;
					} else {
						// The length from the earlier HEAD reply is applied to the request only
						// when it differs from the requested range end.
						if (fileLength != 0) {
							if (fileLength != pr._rangeEnd) {
								pr.updateRequestLength(fileLength);
							}
						}
						break;
					}
				}
				// Checked once, before the GET is sent. It is cleared below once the resume path
				// has been handled.
				boolean hasUnfinishCacheFile = hasUnFinishCacheFile();
				AppLog.i(TAG, "hasUnFinishCacheFile: " + hasUnfinishCacheFile);
				// pr is null when the player closed before sending a usable header.
				if (pr != null) {
					sckServer = proxyUtils.sentToServer(pr._header);
				} else {
					closeSockets();
					AppLog.e(TAG,
							Thread.currentThread().getId()
									+ " request is null---->so close scokets and return ");
					return;
				}
				while (true) {
					if (sckServer != null) {
						nTimes++;
						// Stops once the position reaches the content length, without waiting for
						// the server to close the stream. The check on a positive position stops
						// an empty response with position 0 from ending the loop at once.
						if (proxyResponse != null
								&& proxyResponse._currentPosition > 0
								&& proxyResponse._currentPosition >= proxyResponse._contentLength) {
							AppLog.d(TAG, "read to content_length, total read size is:" + allSize
									+ ", contentLength:" + proxyResponse._contentLength
									+ ", currentPosition:"
									+ proxyResponse._currentPosition);
							break;
						}
						int n = sckServer.getInputStream().read(buffer);
						if (n != -1) {
							// Until a header has been handled, each read is parsed as a response
							// header. A null result means the loop reads again.
							if (!bHeaderSent) {
								proxyResponse = httpParser.getProxyResponse(
										buffer, n);
								if (proxyResponse == null) {
									AppLog.d(TAG, Thread.currentThread().getId()
											+ "：：from server get response is null, so continue next read server data");
									continue;
								} else {
									AppLog.d(TAG, "send header to mediaplayer");
									proxyUtils.sendToMP(proxyResponse._header);
									AppLog.d(TAG, "是否为续播文件：" + mContinusPlay);
									// Resume path: the cached bytes are sent to the player from
									// the requested range position. The server is then asked only
									// for what follows them.
									if (hasUnfinishCacheFile && mContinusPlay) {
										AppLog.i(TAG,
													"----------------->需要发送预加载到MediaPlayer");
										// 发送预加载数据
										int preloadSize = proxyUtils.sendPrebufferToMP(
												getOldCacheFile(),pr._rangePosition);
										AppLog.d(TAG, Thread.currentThread().getId()
												+ " 预加载结束，预加载字节数:"
												+ preloadSize);
										if (preloadSize > 0) {
											// 修改http请求range的位置，发起新的http请求
											int range = (int) (preloadSize + pr._rangePosition); // 修改断点续传的位置
											String requestStr = httpParser
													.modifyRequestRange(
															pr._header, range);
											AppLog.i(TAG, requestStr);
											try {
												if (sckServer != null) {
													sckServer.close();
													AppLog.d(TAG,
															Thread.currentThread()
																	.getId()
																	+ " close---server socket----> ");
												}
											} catch (IOException e) {
												AppLog.d(TAG,
														Thread.currentThread()
																.getId()
																+ " close---server socket----exception>"
																+ e.getMessage());
											}
											if (proxyResponse != null) {
												AppLog.d(TAG,
														Thread.currentThread()
																.getId()
																+ " sent cachefile to mediaplayer,loadcachefile start append!");
												loadCacheFileToAppend(
														range,
														proxyResponse._fileLength);
											} else {
												AppLog.d(TAG,
														Thread.currentThread()
																.getId()
																+ " sent cachefile to mediaplayer failed,response is null");
											}
											// The header of this second reply is not forwarded,
											// because the player already received the first
											// reply's header. Body bytes that arrived together
											// with the header are appended to the cache, and the
											// position is advanced.
											sckServer = proxyUtils
													.sentToServer(requestStr);
											proxyResponse = proxyUtils
													.removeResponseHeader(
															sckServer,
															httpParser);
											if (proxyResponse._bodyStart != null) {
												AppLog.d(TAG,
														Thread.currentThread()
																.getId()
																+ " loadcachefile start append,save append first other data size:"
																+ proxyResponse._bodyStart.length);
												appendCacheToFile(
														proxyResponse._bodyStart,
														proxyResponse._bodyStart.length,allSize);
												allSize += proxyResponse._bodyStart.length;
												proxyResponse._currentPosition += proxyResponse._bodyStart.length;
											}
											hasUnfinishCacheFile = false;
											bHeaderSent = true;
											continue;
										}
										// If no bytes were preloaded, the code falls through and
										// uses the first reply as on a normal start.
										hasUnfinishCacheFile = false;
									}
									// Body bytes read together with the header go to the player
									// and seed a new cache file at the reply's current position.
									if (proxyResponse._bodyStart != null) {
										proxyUtils
												.sendToMP(proxyResponse._bodyStart);
										AppLog.d(TAG, Thread.currentThread()
												.getId()
												+ " first request server,server sent video data "
												+ proxyResponse._bodyStart.length
												+ "  so create cache File!");
										AppLog.d(TAG, "file size:" + proxyResponse._fileLength
												+ ", curPos:"
												+ proxyResponse._currentPosition);
										createCacheFile(
												proxyResponse._bodyStart,
												proxyResponse._fileLength,proxyResponse._currentPosition);
										allSize += proxyResponse._bodyStart.length;
										proxyResponse._currentPosition += proxyResponse._bodyStart.length;
									} else {
										AppLog.d(TAG, Thread.currentThread()
												.getId()
												+ " first request server,server no video data, so create empty cache File!");
										createCacheFile(
												null,
												proxyResponse._fileLength,proxyResponse._currentPosition);
									}
									bHeaderSent = true;
								}
							} else {
								// After the header, each chunk is relayed raw and appended to the
								// cache at the current position. An exception here ends the loop,
								// and the save step below still runs.
								try {
									proxyUtils.sendToMP(buffer, n);
									appendCacheToFile(buffer, n,proxyResponse._currentPosition);
									allSize += n;
									// A position of -1 is left unchanged.
									if (proxyResponse._currentPosition != -1) {
										proxyResponse._currentPosition += n;
									}
								} catch (Exception e) {
									e.printStackTrace();
									AppLog.e(TAG, Thread.currentThread().getId()
											+ " appendCacheToFile---->Exception:"
											+ e.getMessage());
									AppLog.e(TAG, "一共读取了：" + allSize + "字节");
									AppLog.e(TAG, "一共读取了：" + nTimes + "次");
									AppLog.e(TAG, pr._header);
									break;
								}
								if (proxyResponse == null) {
									AppLog.d(TAG, Thread.currentThread().getId()
											+ " sentResponseHeader--proxyResponse is null?");
								}
							}

						} else {
							AppLog.d(TAG, "read to the stream end, break, total read size is:" + allSize);
							break;
						}
					} else {
						break;
					}
				}
				// The download counts as finished only when both the position and the content
				// length are positive and the position has reached the length. Any other outcome
				// is saved as unfinished.
				if (proxyResponse != null) {
					if (proxyResponse._currentPosition >= proxyResponse._contentLength &&
							proxyResponse._currentPosition > 0 && proxyResponse._contentLength > 0) {
						AppLog.d(TAG, "end cache all,so save finish File size:" + proxyResponse._fileLength
								+ ", currentPosition:" + proxyResponse._currentPosition);
						saveFinishCacheFile();
					} else {
						AppLog.d(TAG, "end cache,so save unfinish File, total read size:" + allSize + ", file size"
								+ proxyResponse._currentPosition);
						saveUnfinishCacheFile();
					}
				} else {
					AppLog.d(TAG, "proxyResponse is null or socket is except:,save unfinish File size:" +
							allSize);
					saveUnfinishCacheFile();
				}
				AppLog.d(TAG, "closeSockets");
				closeSockets();
			} catch (Exception e1) {
				AppLog.e(TAG, Thread.currentThread().getId() + " =http socket="
						+ "Exception=======" + e1.getMessage());
				closeSockets();
				if (pr != null) {
					AppLog.e(TAG, pr._header);
				}
			}
			AppLog.d(TAG, "run return");
		}
	}

}
