/*
 * Wraps the moment server's requests (user info, posts, likes, comments, shares and file uploads)
 * behind one lazily created shared instance. Each request is a work item that needs an openId.
 * getTokenToWork wraps the work in a RunTask: when no openId is cached, the task first calls
 * getToken, which signs the appId, a timestamp and a nonce with the token and caches the returned
 * openId, and then runs the work; otherwise the work runs at once. The appId, token and openId
 * fields are shared by every request, and reset supplies the appId and token that getToken signs
 * with, so it has to be called before the first request. Each work forwards its service callback's
 * events to the caller's callback and drops them when that callback is null.
 */
package com.fenvemex.skybo.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvemex.skybo.data.LifeMoment;
import com.fenvemex.skybo.data.MessageMoment;
import com.fenvemex.skybo.data.PageDataTemp;
import com.fenvemex.skybo.data.ProtocolResult2;
import com.fenvemex.skybo.data.UploadedFile;
import com.fenvemex.skybo.data.User;
import com.fenvemex.skybo.service.MomentService;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class MomentModel {
	/**
	 * Single shared instance, created on the first getIntsance call and reused afterwards.
	 */
	private static MomentModel instance;
	/**
	 * Retrofit proxy for MomentService, built on the moment adapter, whose HTTP client keeps
	 * cookies between calls.
	 */
	private MomentService service;
	private String appId;
	private String token;
	/**
	 * openId from the last successful token call, shared by all requests; while it is empty, every
	 * request fetches a new one before running its work.
	 */
	private String openId;
	/**
	 * Extra token-fetch attempts after a network error: with 2, a token fetch is tried up to three
	 * times before the caller's onError runs.
	 */
	private int MAX_RETRY_COUNT = 2;
	private static final SecureRandom RANDOM = new SecureRandom();

	private MomentModel() {
		service = Protocol.getMomentRestAdapter().create(MomentService.class);
	}

	/**
	 * Double-checked locking: the first check skips the lock once the instance exists, and the
	 * second check inside the lock stops two threads that both saw null from each building an
	 * instance.
	 */
	public static MomentModel getIntsance() {
		if (instance == null) {
			synchronized (MomentModel.class) {
				if (instance == null)
					instance = new MomentModel();
			}
		}
		return instance;
	}

	/**
	 * Replaces the credentials and drops the cached openId unless both the old and the new pairs
	 * are non-empty and equal. Calling it again with the same appId and token keeps the openId;
	 * any change or empty value forces a token call on the next request.
	 */
	public void reset(String newAppId, String newToken) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(token)
				|| TextUtils.isEmpty(newAppId) || TextUtils.isEmpty(newToken)
				|| !appId.equals(newAppId) || !token.equals(newToken)) {
			appId = newAppId;
			token = newToken;
			openId = null;
		}
	}

	private boolean isOpenIdValid() {
		return !TextUtils.isEmpty(openId);
	}

	private void resetOpenId() {
		openId = null;
	}

	/**
	 * Requests an openId with a signed query and caches it in openId before cb hears of the
	 * success; the other events reach cb unchanged.
	 */
	public void getToken(final BaseProtocolCallback2<HashMap<String, String>> cb) {
		final long timestamp = System.currentTimeMillis();
		// Masking clears the sign bit so the nonce is never negative; dividing by 10000000 then
		// limits it to 0 through 922337203685 (Long.MAX_VALUE / 10000000).
		final long nonce = (RANDOM.nextLong() & Long.MAX_VALUE) / 10000000;
		// The same timestamp and nonce that feed the signature are sent with it, so the server
		// receives every input the signature was built from.
		final String signature = ApiUtils.getSignature(timestamp, nonce, token);
		service.getToken(appId, signature, timestamp, nonce,
				new BaseProtocolCallback2<HashMap<String, String>>() {
					@Override
					public void onSuccess(ProtocolResult2 result,
							HashMap<String, String> resp) {
						// Stored before cb runs, so a request started from cb already sees the
						// openId; a response without "openID" leaves it null and the next request
						// fetches again.
						openId = resp.get("openID");
						if (cb != null) {
							cb.onSuccess(result, resp);
						}
					}

					@Override
					public void onProtocolError(ProtocolResult2 result) {
						if (cb != null) {
							cb.onProtocolError(result);
						}
					}

					@Override
					public void onFinish() {
						if (cb != null) {
							cb.onFinish();
						}
					}

					@Override
					public void onError(RetrofitError error) {
						if (cb != null) {
							cb.onError(error);
						}
					}
				});
	}

	/**
	 * Runs work once an openId is available and reports token-fetch failures to cb. Errors from
	 * the work's own service call go straight to cb through the work's callback and are not
	 * retried here.
	 */
	private void getTokenToWork(final MomentWork work,
			final BaseProtocolCallback2<?> cb) {
		RunTask task = new RunTask() {
			// Reference to this task, so onError can start it again.
			RunTask r = this;
			// Retries made so far, compared with MAX_RETRY_COUNT.
			int count = 0;

			@Override
			public void runWork(String openId) {
				work.runWork(openId);
			}

			@Override
			public void onProtocolError(ProtocolResult2 result) {
				if (cb != null) {
					cb.onProtocolError(result);
				}
			}

			@Override
			public void onFinish() {
				if (cb != null) {
					cb.onFinish();
				}
			}

			@Override
			public void onError(RetrofitError e) {
				// retry up to MAX_RETRY_COUNT times before reporting the error
				if (cb != null) {
					// Trace with MAX_RETRY_COUNT 2: the first error moves count from 0 to 1 and
					// reruns, the second moves it from 1 to 2 and reruns, the third fails 2 > 2
					// and cb gets the error. With a null cb nothing is retried and the error is
					// dropped.
					if (MAX_RETRY_COUNT > count) {
						count++;
						r.run();
					} else {
						cb.onError(e);
					}
				}
			}
		};
		// Starts on the calling thread; whether a token fetch happens depends on openId at this
		// moment.
		task.run();
	}

	/**
	 * Same retry and forwarding logic as the overload above, for callbacks that receive a list of
	 * items.
	 */
	private void getTokenToWork(final MomentWork work,
			final BaseProtocolPageCallback2<?> cb) {
		RunTask task = new RunTask() {
			RunTask r = this;
			int count = 0;

			@Override
			public void runWork(String openId) {
				work.runWork(openId);
			}

			@Override
			public void onProtocolError(ProtocolResult2 result) {
				if (cb != null) {
					cb.onProtocolError(result);
				}
			}

			@Override
			public void onFinish() {
				if (cb != null) {
					cb.onFinish();
				}
			}

			@Override
			public void onError(RetrofitError e) {
				// retry up to MAX_RETRY_COUNT times before reporting the error
				if (cb != null) {
					if (MAX_RETRY_COUNT > count) {
						count++;
						r.run();
					} else {
						cb.onError(e);
					}
				}
			}
		};
		task.run();
	}

	/**
	 * Fetches a user's info as a User with the "AKUserInfo" action and the cached openId.
	 */
	public void getUserInfo(final String userId, final String type,
			final BaseProtocolCallback2<User> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {
				service.getUserInfo("AKUserInfo", openId, userId,
						type, new BaseProtocolCallback2<User>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									User data) {
								if (cb != null) {
									cb.onSuccess(result, data);
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Requests one page of posts with "AKPostList"; page and pageSize are passed through
	 * unchanged, and cb receives the list.
	 */
	public void getMoments(final int page, final int pageSize,
			final String userId, final String classId, final String type,
			final String kind, final BaseProtocolPageCallback2<LifeMoment> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {
				service.getMoments("AKPostList", openId, userId, classId,
						type, kind, page, pageSize,
						new BaseProtocolPageCallback2<LifeMoment>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									List<LifeMoment> data) {
								if (cb != null) {
									cb.onSuccess(result, data);
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Loads a single post by pid; in this service call pid comes before openId, unlike the other
	 * calls here.
	 */
	public void getMomentsById(final String pid,
			final BaseProtocolCallback2<LifeMoment> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {
				service.getMomentById("AKGetPost", pid, openId,
						new BaseProtocolCallback2<LifeMoment>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									LifeMoment data) {
								if (cb != null) {
									cb.onSuccess(result, data);
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Fetches new-comment messages with "AKPostNewComment", delivered as a PageDataTemp of
	 * MessageMoment.
	 */
	public void getNewMoments(final String userID,
			final BaseProtocolCallback2<PageDataTemp<MessageMoment>> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {
				service.getNewMoments("AKPostNewComment", openId,
						userID, new BaseProtocolCallback2<PageDataTemp<MessageMoment>>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									PageDataTemp<MessageMoment> data) {
								if (cb != null) {
									cb.onSuccess(result, data);
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Clears the new-comment messages for userID with "AKPostCommentClean"; cb receives the
	 * server's string.
	 */
	public void clearNewMoments(final String userID,
			final BaseProtocolCallback2<String> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {
				service.clearNewMoments("AKPostCommentClean", openId,
						userID, new BaseProtocolCallback2<String>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									String data) {
								if (cb != null) {
									cb.onSuccess(result, data);
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Publishes a post: the picture list is sent as one JSON array string and the video as a path.
	 */
	public void publishMoment(final String userId, final String classId,
			final String content, final String kind, final String postType,
			final List<String> pics, final String videoPath, final String type,
			final String isPrivate, final BaseProtocolCallback2<String> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {

				String jsonInfos = null;
				// With null pics, jsonInfos stays null; a list such as a.jpg, b.jpg becomes the
				// string ["a.jpg","b.jpg"].
				if (pics != null) {
					jsonInfos = new Gson().toJson(pics,
							new TypeToken<List<String>>() {}.getType());
				}

				// The service takes type, isPrivate and postType in a different order from this
				// method's parameters; keep that mapping when changing either signature.
				service.publishMoment("AKPost", openId, userId,
						classId, content, kind, type, isPrivate, postType,
						jsonInfos, videoPath,
						new BaseProtocolCallback2<String>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									String data) {
								if (cb != null) {
									cb.onSuccess(result, data);
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Deletes post postId on behalf of userId with "AKPostdel".
	 */
	public void deleteMoment(final String userId, final String postId,
			final BaseProtocolCallback2<String> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {

				service.deleteMoment("AKPostdel", openId, userId,
						postId, new BaseProtocolCallback2<String>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									String data) {
								if (cb != null) {
									cb.onSuccess(result, data);
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Records a like by userId on postId with "AKLikeClick".
	 */
	public void like(final String userId, final String postId,
			final BaseProtocolCallback2<String> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {
				service.like("AKLikeClick", openId, userId, postId,
						new BaseProtocolCallback2<String>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									String data) {
								if (cb != null) {
									cb.onSuccess(result, data);
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Cancels that like with "AKLikeClickCancel".
	 */
	public void deleteLike(final String userId, final String postId,
			final BaseProtocolCallback2<String> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {
				service.deleteLike("AKLikeClickCancel", openId,
						userId, postId, new BaseProtocolCallback2<String>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									String data) {
								if (cb != null) {
									cb.onSuccess(result, data);
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Adds a comment to post pid, with toAccountId as the addressee; the server answers with a
	 * map.
	 */
	public void comment(final String userId, final String pid,
			final String commentInfo, final String toAccountId,
			final BaseProtocolCallback2<String> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {
				service.comment("AKPostComment", openId, userId,
						pid, commentInfo, toAccountId,
						new BaseProtocolCallback2<HashMap<String, String>>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									HashMap<String, String> data) {
								if (cb != null) {
									// Only the map's "ID" value reaches cb; the other entries are
									// dropped.
									cb.onSuccess(result, data.get("ID"));
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Deletes comment cid from post pid with "AKPostCommentdel".
	 */
	public void deleteComment(final String userId, final String pid,
			final String cid, final BaseProtocolCallback2<String> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {
				service.deleteComment("AKPostCommentdel", openId,
						userId, pid, cid, new BaseProtocolCallback2<String>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									String data) {
								if (cb != null) {
									cb.onSuccess(result, data);
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Uploads a file as image/jpg; with this action the thumbnail is read from "thumb".
	 */
	public void uploadImage(final String userId, final File file,
			final BaseProtocolCallback2<UploadedFile> cb) {
		uploadFile("uploadimageWithCommunity", userId, "image/jpg",
				file, cb);
	}

	/**
	 * Uploads a file as video/mp4; with this action the thumbnail is read from "videoThumb".
	 */
	public void uploadVideo(final String userId, final File file,
			final BaseProtocolCallback2<UploadedFile> cb) {
		uploadFile("uploadVideoWithCommunity", userId, "video/mp4",
				file, cb);
	}

	/**
	 * Uploads through a plain Retrofit Callback, so this method builds the ProtocolResult2 from
	 * the response's "state" itself and calls onFinish itself after every outcome.
	 */
	public void uploadFile(final String action, final String userId,
			final String mimeType, final File file,
			final BaseProtocolCallback2<UploadedFile> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {
				TypedFile typedFile = new TypedFile(mimeType, file);
				// Sends MOMENT_APP_ID and the fixed values "uploadPath" and "1"; the openId passed
				// to runWork is not part of this request.
				service.uploadFile(Protocol.MOMENT_APP_ID, action,
						"uploadPath", "1", userId, typedFile,
						new Callback<HashMap<String, String>>() {

							@Override
							public void failure(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
									// A plain Callback has no finish event, so the finish is
									// reported here, right after the error.
									cb.onFinish();
								}
							}

							@Override
							public void success(HashMap<String, String> resp,
									Response response) {
								if (cb != null) {
									String state = resp.get("state");
									ProtocolResult2 result = new ProtocolResult2();
									// Status is "1" only when state equals "SUCCESS"; any other
									// value or a missing key gives "0".
									result.status = state != null
											&& "SUCCESS".equals(state) ? "1"
											: "0";
									// The fixed failure message is set on every result, but cb
									// sees it only on the protocol-error path.
									result.message = "上传文件失败。";
									if (result.isSuccess()) {
										UploadedFile data = new UploadedFile();
										data.url = resp.get("url");
										// The thumbnail key depends on the action: "thumb" for the
										// image action, "videoThumb" for any other.
										if (action
												.equals("uploadimageWithCommunity")) {
											data.thumb = resp.get("thumb");
										} else {
											data.thumb = resp
													.get("videoThumb");
										}
										data.title = resp.get("title");
										data.originalTitle = resp.get("original");
										cb.onSuccess(result, data);
									} else {
										cb.onProtocolError(result);
									}
									// Finish always follows either the success or the protocol
									// error.
									cb.onFinish();
								}
							}
						});
			}
		}, cb);
	}

	/**
	 * Shares post pid on behalf of userId with "AKSharePost".
	 */
	public void share(final String userId, final String pid,
			final BaseProtocolCallback2<String> cb) {
		getTokenToWork(new MomentWork() {
			@Override
			public void runWork(String openId) {
				service.share("AKSharePost", openId, userId, pid,
						new BaseProtocolCallback2<String>() {

							@Override
							public void onSuccess(ProtocolResult2 result,
									String data) {
								if (cb != null) {
									cb.onSuccess(result, data);
								}
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								if (cb != null) {
									cb.onProtocolError(result);
								}
							}

							@Override
							public void onFinish() {
								if (cb != null) {
									cb.onFinish();
								}
							}

							@Override
							public void onError(RetrofitError error) {
								if (cb != null) {
									cb.onError(error);
								}
							}
						});
			}
		}, cb);
	}

	// fetches an openId first when none is cached, then runs the work
	private abstract class RunTask implements Runnable, MomentWork {
		/**
		 * Counts calls to run, retries included, so that only the latest attempt may report
		 * finish.
		 */
		private int runs = 0;

		@Override
		public void run() {
			// current is this attempt's number; a retry started from onError increments runs, and
			// this attempt's finish is then skipped.
			final int current = ++runs;
			// No openId is cached, so one is fetched first and the work runs from the success
			// callback.
			if (TextUtils.isEmpty(openId)) {
				getToken(new BaseProtocolCallback2<HashMap<String, String>>() {
					// Set once the token has arrived and the work has started; from then on the
					// work's own callback reports finish.
					private boolean working = false;

					@Override
					public void onSuccess(ProtocolResult2 result,
							HashMap<String, String> data) {
						// getToken's wrapper already stored the same value; it is set again and
						// handed to the work.
						openId = data.get("openID");
						working = true;
						RunTask.this.runWork(openId);
					}

					@Override
					public void onProtocolError(ProtocolResult2 result) {
						RunTask.this.onProtocolError(result);
					}

					// the work, or a retry's run, reports the finish itself
					@Override
					public void onFinish() {
						// If a retry is already running when this attempt finishes, runs is 2
						// while current is 1, so only the retry's finish reaches cb.
						if (!working && current == runs) {
							RunTask.this.onFinish();
						}
					}

					@Override
					public void onError(RetrofitError error) {
						// A network error here may lead onError to call run again, bumping runs.
						RunTask.this.onError(error);
					}
				});
			} else {
				// An openId is cached, so the work runs without a token call.
				runWork(openId);
			}
		}// run

		/**
		 * The three abstract events are implemented by the tasks in getTokenToWork, which pass
		 * them on to the caller's callback.
		 */
		public abstract void onProtocolError(ProtocolResult2 result);

		public abstract void onFinish();

		public abstract void onError(RetrofitError error);
	}// RunTask

	/**
	 * A request that needs an openId; RunTask implements it and passes runWork on to the work it
	 * wraps.
	 */
	private interface MomentWork {
		void runWork(String openId);
	}// MomentWork
}
