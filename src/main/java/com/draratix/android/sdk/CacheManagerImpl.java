package com.draratix.android.sdk;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.OfferToPreload;
import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor;
import com.draratix.android.sdk.utility.CacheSerializer;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.PausableExecutor;
import com.draratix.android.sdk.utility.Utils;
import com.draratix.android.sdk.vast.VastVideoDownloadTask;
import com.draratix.android.sdk.vast.VastXMLContent;
import com.draratix.android.sdk.vast.VastXMLDownloadTask;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheManagerImpl implements CacheManager {
  //region data members
  /**
   * Executor for vast tag and video downloads
   */
  private static final ExecutorService vastDownloadExecutor =
      BaseThreadPoolExecutor.newFixedThreadPool("draratix_vast_download_thread", 1);
  /**
   * Executor for handling of save/load/delete operations of data backed on disk
   */
  //Single thread executor, so file ops complete in FIFO order.
  //PausableExecutor can be paused and resumed to hold back disk access.
  private static final PausableExecutor diskIoExecutor =
      new PausableExecutor("draratix_disk_io_thread", 1);

  private final Handler mainHandler;

  Map<String, OfferCacheEntity> offerCacheMap = new LinkedHashMap<>(0);
  Map<String, AssetCacheEntity> assetCacheMap = new LinkedHashMap<>(0);

  private Future<Boolean> clearCacheFuture;
  private Future<Boolean> journalLoadFuture;
  private Future<Boolean> journalSaveFuture;
  private Future<Boolean> initDiskCacheFuture;
  private Future<Boolean> removeAssetFuture;
  private Future<Boolean> retrieveAssetPathFuture;

  /**
   * A flag set to make sure there are no requests to cache until loading is complete
   */
  private boolean cacheLoading;

  private final CacheSerializer<OfferCacheEntity> offerCacheSerializer;
  private final CacheSerializer<AssetCacheEntity> assetCacheSerializer;

  /**
   * The general queue used by vast download
   */
  private Queue<VastVideoDownloadTask> pendingVastVideoTasks = new LinkedList<VastVideoDownloadTask>();
  /**
   * A flag set to make it clear when Vast Videos are downloading.
   */
  private boolean vastDownloadRunning;

  private Gson gson;

  //endregion

  protected CacheManagerImpl(Handler mainHandler, CacheSerializer<OfferCacheEntity> offerCacheSerializer,
                             CacheSerializer<AssetCacheEntity> assetCacheSerializer, Gson gson)
  {
    Utils.assertRunningOnMainThread();

    this.mainHandler = mainHandler;
    this.offerCacheSerializer = offerCacheSerializer;
    this.assetCacheSerializer = assetCacheSerializer;
    this.gson = gson;
  }

  //region Cache Management methods

  /**
   * cacheOffer()
   * <p/>
   * Creates a new OfferCacheEntity for this identifier, and kicks off a download/parse on the vast video.
   *
   * @param offerToPreload object containing the information to create a OfferCacheEntity
   */
  private void cacheOffer(OfferToPreload offerToPreload) {
    Utils.assertRunningOnMainThread();

    DraraTixLog.d("CACHE DIRECTIVE");

    Utils.assertRunningOnMainThread();

    OfferCacheEntity offerEntity = new OfferCacheEntity();
    offerEntity.setUrl(offerToPreload.getVastTagUrl());
    copyPreloadFlags(offerToPreload, offerEntity);
    getOfferCacheMap().put(offerToPreload.getId(), offerEntity);

    downloadVastTag(offerToPreload.getId());
  }

  private static void copyPreloadFlags(OfferToPreload offerToPreload, OfferCacheEntity offerEntity) {
    offerEntity.setReportCachedAssets(offerToPreload.isReportCachedAssets());
    offerEntity.setRelayForOffersAvailable(offerToPreload.isRelayForOffersAvailable());
    offerEntity.setRelayForCatalogFrame(offerToPreload.isRelayForCatalogFrame());
  }

  /**
   * removeOffer()
   * <p/>
   * Remove offer id from assetCache.getOffers(). If all associated offers are removed,
   * delete the AssetCacheEntity which will also delete the cache file from disk
   *
   * @param id the offer id to remove
   */
  private void removeOffer(String id) {
    Utils.assertRunningOnMainThread();

    DraraTixLog.d("REMOVE DIRECTIVE");

    OfferCacheEntity offerCacheEntity = getOfferCacheMap().get(id);
    if (offerCacheEntity != null) {
      getOfferCacheMap().remove(id);
      removeOfferFromAssets(id, null);
      saveCacheJournal(true, true);
    }
  }

  private static void requestOffersIfCacheInvalid() {
    Utils.assertRunningOnMainThread();
    int numVastTagTasks = VastXMLDownloadTask.tasksInQueue();
    int numVastVideoTasks = VastVideoDownloadTask.taskInQueue();

    // Request new offers only when no tag or video downloads are pending, showing an ad has been
    // initiated, and either no offer is available or the cache inventory time is no longer valid.
    if (!(numVastTagTasks != 0 || numVastVideoTasks != 0) &&
        DependencyHolder.getInstance().draraTixOfferHolder.isCanShowAdInitiated() &&
        (!DependencyHolder.getInstance().draraTixOfferHolder.isOfferAvailable() || !DependencyHolder.getInstance().draraTixOfferHolder.cacheInventoryTimeValid()))
    {
      DependencyHolder.getInstance().draraTixOfferHolder.requestOffers("postCacheRefresh");
    }
  }

  /**
   * downloadVastTag()
   * <p/>
   * Downloads the vast tag for the provided identifier and creates the appropriate AssetCacheEntity and
   * OfferCacheEntity objects from the information.  Also, kicks off the vast video download task.
   *
   * @param id the key to the offerCache hash map indicating which offer to download vast for.
   */
  protected final void downloadVastTag(final String id) {
    Utils.assertRunningOnMainThread();

    final OfferCacheEntity offerCacheEntity = getOfferCacheMap().get(id);
    if (offerCacheEntity == null || offerCacheEntity.getUrl() == null) {
      removeOffer(id);
      Utils.assertThisShouldNeverBeCalled("OfferCacheEntity or offer url is null for key: " + id);
      return;
    }

    VastXMLDownloadTask vastXMLDownloadTask = new VastXMLDownloadTask(new VastXMLDownloadTask.VastXmlDownloadListener() {
      /**
       * Called when the VastXML is downloaded and parsed.
       *
       * @param vastXMLContent the parsed vast content
       */
      @Override
      public final void onVastXmlDownloadComplete(VastXMLContent vastXMLContent) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("Vast xml download complete for url: " + offerCacheEntity.getUrl());
        String assetKey = Utils.convertToMD5(vastXMLContent.getVideoURL());

        CacheManagerImpl.this.setupOfferCacheEntity(offerCacheEntity, vastXMLContent);

        // Save cache after offer downloaded
        saveCacheJournal(true, true);

        // Now that the offer has been setup correctly, download the actual video.
        cacheVideoAsset(assetKey, vastXMLContent.getVideoURL(), id);
      }

      @Override
      public final void onVastXmlDownloadFailure(String url) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("Vast xml download failure for url: " + offerCacheEntity.getUrl());
        offerCacheEntity.incrementTagDownloadFailures();

        if (offerCacheEntity.getTagDownloadFailures() > 2) {
          // Too many failures, stop retrying and save the offers
          saveCacheJournal(true, false);
          return;
        }

        // Retry downloading the vast tag
        downloadVastTag(id);
      }

      @Override
      public final void onVastXmlParseFailure(String vastTag, String responseBody) {
        Utils.assertRunningOnMainThread();
        offerCacheEntity.incrementTagParseFailures();
        DependencyHolder.getInstance().apiHelper.sendClientError(
            DraraTixErrorType.HYPRErrorTypeVastParsingVastTagError,
            responseBody, 4);

        saveCacheJournal(true, false);
      }

      @Override
      public final void onVastXmlWrapper(VastXMLContent vastXMLContentWrapper) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("Vast wrapper for url: " + offerCacheEntity.getUrl());
        if (offerCacheEntity.getVastTagURIs().contains(vastXMLContentWrapper.getVastTagURI())) {
          DraraTixLog.e("Detecting infinite Vast wrapper loop.");
          DependencyHolder.getInstance().apiHelper.sendClientError(
              DraraTixErrorType.HYPRErrorTypeVastParsingVastTagError,
              "Detecting infinite Vast wrapper loop.", 4);
          return;
        }

        VastVideoTracking vastVideoTracking = VastVideoTracking.getVastVideoTracking(
            offerCacheEntity.getVastVideoTracking(),
            vastXMLContentWrapper.getTrackingPixels());

        offerCacheEntity.setVastVideoTracking(vastVideoTracking);

        offerCacheEntity.setUrl(vastXMLContentWrapper.getVastTagURI());
        offerCacheEntity.addVastTagURI(vastXMLContentWrapper.getVastTagURI());
        downloadVastTag(id);
      }
    }, id);

    vastXMLDownloadTask.executeOnExecutor(vastDownloadExecutor, offerCacheEntity.getUrl());
  }

  /**
   * removeOfferFromAssets
   * <p/>
   * Remove references to the offer from the assets mapped to it.  An asset that no longer has any
   * offer is removed from the map and from disk.  If the asset map is empty, the given asset key
   * is removed from disk.
   *
   * @param offerId  The offer id to remove from the assets.
   * @param assetKey The asset key to remove from disk when the asset map is empty.
   */
  protected final void removeOfferFromAssets(String offerId, String assetKey) {
    Utils.assertRunningOnMainThread();
    // removing offer from asset, if any
    Iterator<AssetCacheEntity> assetCacheEntityIterator = getAssetCacheMap().values().iterator();

    if (getAssetCacheMap().size() > 0) {
      while (assetCacheEntityIterator.hasNext()) {
        AssetCacheEntity assetCacheEntity = assetCacheEntityIterator.next();
        if (assetCacheEntity != null) {
          for (Iterator<String> iterator = assetCacheEntity.getOffersToPreload().iterator();
               iterator.hasNext(); ) {
            String id = iterator.next();
            if (id.equals(offerId)) {
              iterator.remove();
              break;
            }
          }
          if (assetCacheEntity.getOffersToPreload().size() == 0) {
            assetCacheEntityIterator.remove();
            removeAssetFromDisk(Utils.convertToMD5(assetCacheEntity.getAssetUrl()));
          }
        }
      }
    } else if (assetKey != null) {
      removeAssetFromDisk(assetKey);
    }
  }

  private void setupOfferCacheEntity(OfferCacheEntity offerCacheEntity, VastXMLContent vastXMLContent) {
    if (offerCacheEntity != null) {
      offerCacheEntity.setLastParseDate(Utils.getCurrentDateAsString());
      VastVideoTracking vastVideoTracking = VastVideoTracking.getVastVideoTracking(vastXMLContent.getTrackingPixels());
      offerCacheEntity.setVastVideoTracking(vastVideoTracking);
      String assetKey = Utils.convertToMD5(vastXMLContent.getVideoURL());
      offerCacheEntity.setAssetKey(assetKey);
      offerCacheEntity.addAssetKey(assetKey);

      // Reset the failure counters and mark the offer as parsed.
      offerCacheEntity.setTagDownloadFailures(0);
      offerCacheEntity.setTagParseFailures(0);
      offerCacheEntity.setParsed(true);

      offerCacheEntity.setSkipOffset(vastXMLContent.getSkipOffset());
      offerCacheEntity.setVideoDuration(vastXMLContent.getVideoDuration());
      offerCacheEntity.setClickThroughUrl(vastXMLContent.getClickThrough());
      offerCacheEntity.setVastXmlTag(vastXMLContent.getXmlString());


      // now that the offer has been parsed, create the AssetCacheEntity if it does not exist yet.
      AssetCacheEntity assetCacheEntity = getAssetCacheMap().get(assetKey);

      if (assetCacheEntity == null) {
        assetCacheEntity = new AssetCacheEntity();
        assetCacheEntity.setAssetUrl(vastXMLContent.getVideoURL());

        // add the assetCacheEntity to the asset hashMap
        getAssetCacheMap().put(assetKey, assetCacheEntity);
      }

      assetCacheEntity.addOffersToPreload(vastXMLContent.getKey());
    } else {
      String message = "Cannot find vastCacheEntity inside the hashmap, something is wrong! PreloadOffer id: " + vastXMLContent.getKey();
      DraraTixLog.e(message);
      DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeUnspecified,
          message, 4);
    }
  }

  /**
   * cacheVideoAsset()
   * <p/>
   * Download the video URL at the assetKey in assetCacheMap
   *
   * @param assetKey the key of the asset in assetCacheMap
   * @param assetUrl the url of the video
   * @param id       the offer id the asset belongs to
   */
  protected final void cacheVideoAsset(final String assetKey, final String assetUrl, final String id) {
    Utils.assertRunningOnMainThread();

    AssetCacheEntity assetCacheEntity = getAssetCacheMap().get(assetKey);
    if (assetCacheEntity == null) {
      // asset cache entity key could not be located, ignore this request
      return;
    }

    if (assetCacheEntity.isCacheComplete()) {
      // asset is already cached so bail
      requestOffersIfCacheInvalid();
      return;
    }

    VastVideoDownloadTask vastVideoDownloadTask = new VastVideoDownloadTask(DraraTixHelper.getContext(),
        new VastVideoDownloadTask.VastVideoDownloadTaskListener() {

          /**
           * Returns the asset entity for the key, or null after cleaning up when the offer or
           * asset is no longer cached.
           */
          private AssetCacheEntity resolveAssetEntity(String assetKey) {
            Utils.assertRunningOnMainThread();

            AssetCacheEntity assetEntity;

            // the offer cache was removed, but the asset cache may still hold a reference to it
            if (!getOfferCacheMap().containsKey(id)) {
              removeOfferFromAssets(id, assetKey);

              return null;
            }

            assetEntity = assetCacheMap.get(assetKey);
            if (assetEntity == null) {
              removeOfferFromAssets(id, assetKey);

              return null;
            }

            return assetEntity;

          }

          @Override
          public final void onVastVideoDownloadFailure(String assetKey, boolean deleteAsset, boolean reduceCache) {
            Utils.assertRunningOnMainThread();
            AssetCacheEntity assetEntity = resolveAssetEntity(assetKey);
            if (assetEntity == null) {
              return;
            }

            DraraTixLog.w("Error caching video for url: " + assetEntity.getAssetUrl());
            assetEntity.incrementAssetCachingFailures();

            if (deleteAsset) {
              removeAssetFromDisk(assetKey);
              // save the cache journal state
              saveCacheJournal(false, true);
            } else if (reduceCache) {
              // no retry, save the cache journal state
              saveCacheJournal(false, true);
            } else if (assetEntity.getAssetCachingFailures() <= 2) {
              // retry until the failure limit is exceeded
              cacheVideoAsset(assetKey, assetUrl, id);
            } else {
              // save the cache journal state
              saveCacheJournal(false, true);
            }
          }

          @Override
          public final void onVastVideoDownloadSuccess(String assetKey, long size, boolean playable) {
            Utils.assertRunningOnMainThread();

            AssetCacheEntity assetEntity = resolveAssetEntity(assetKey);
            if (assetEntity == null) {
              return;
            }

            if (playable) {
              DraraTixLog.d("Video successfully cached for url: " + assetEntity.getAssetUrl());

              assetEntity.addOffersToPreload(id);
              assetEntity.setLength(size);
              assetEntity.setLastCacheDate(Utils.getCurrentDateAsString());
              assetEntity.setAssetCachingFailures(0);
              assetEntity.setCacheComplete(true);

              // Download Success.  Get new offers if cache conditions are met
              requestOffersIfCacheInvalid();
            } else {
              DraraTixLog.d("Video is not playable for url: " + assetEntity.getAssetUrl());
              // video was cached, but not playable so remove from the file system
              removeAssetFromDisk(assetKey);
              assetEntity.incrementAssetCachingFailures();
            }
            // save the cache journal state
            saveCacheJournal(false, true);
          }

          @Override
          public final void onVastVideoDownloadAlreadyCached(String assetKey, long size) {
            Utils.assertRunningOnMainThread();

            AssetCacheEntity assetEntity = resolveAssetEntity(assetKey);
            if (assetEntity == null) {
              return;
            }

            DraraTixLog.d("Video already cached for url: " + assetEntity.getAssetUrl());

            if (!assetEntity.isCacheComplete()) {
              // The entity does not yet reflect the cached file, so update it.
              assetEntity.setLength(size);
              assetEntity.setLastCacheDate(Utils.getCurrentDateAsString());
              assetEntity.setAssetCachingFailures(0);
              assetEntity.setCacheComplete(true);
            }

            assetEntity.addOffersToPreload(id);

            // Download Success.  Get new offers if cache conditions are met
            requestOffersIfCacheInvalid();

            // just needing to dump the journal here
            saveCacheJournal(false, true);

          }

          @Override
          public final void onVastVideoDownloadPostExecute() {
            Utils.assertRunningOnMainThread();

            DraraTixLog.d("onVastVideoDownloadPostExecute");

            boolean downloadSubmitted = false;

            while (!downloadSubmitted && pendingVastVideoTasks.size() > 0) {
              VastVideoDownloadTask vastVideoDownloadTask = pendingVastVideoTasks.remove();

              // The queued task belongs to another offer: its own listener checks that offer when
              // it finishes, so here only its asset must still be cached.
              AssetCacheEntity assetEntity = getAssetCacheMap().get(vastVideoDownloadTask.getAssetKey());
              if (assetEntity == null) {
                // keep going until there is nothing left in the queue or a download started.
                continue;
              }

              // If the asset has been complete by another download, then don't download again
              if (assetEntity.isCacheComplete()) {
                continue;
              }

              vastVideoDownloadTask.executeOnExecutor(vastDownloadExecutor);
              downloadSubmitted = true;
            }

            if (pendingVastVideoTasks.size() == 0) {
              vastDownloadRunning = false;
            }
          }
        }, assetKey, assetUrl
    );

    // make sure there are no pending asset download connections going already
    if (pendingVastVideoTasks.size() == 0 && !vastDownloadRunning) {
      // nothing is downloading, start the asset task now
      vastDownloadRunning = true;
      vastVideoDownloadTask.executeOnExecutor(vastDownloadExecutor);
    } else {
      // something is downloading right now, add pending task to the queue
      pendingVastVideoTasks.add(vastVideoDownloadTask);
    }
  }

  final void setCacheLoading(boolean cacheLoading) {
    Utils.assertRunningOnMainThread();
    this.cacheLoading = cacheLoading;
  }

  /**
   * saveCacheJournal()
   * <p/>
   * Saves the cache journal to disk on the disk I/O executor.
   *
   * @param saveOffers A value that represents if the offer data should be saved to the cache journal.
   * @param saveAssets A value that represents if the asset data should be saved to the cache journal.
   */
  protected final void saveCacheJournal(final boolean saveOffers, final boolean saveAssets) {
    Utils.assertRunningOnMainThread();

    // Skip saving while vast tag downloads are still queued.
    if (VastXMLDownloadTask.tasksInQueue() > 0) {
      return;
    }

    // convert offers to json on UI thread to avoid threading issues
    final String offerJournal = saveOffers ? gson.toJson(getOfferCacheMap()) : null;
    final String assetJournal = saveAssets ? gson.toJson(getAssetCacheMap()) : null;

    journalSaveFuture = CacheManagerImpl.diskIoExecutor.submit(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        boolean saved;
        try {
          if (saveOffers) {
            offerCacheSerializer.writeCacheJournalToInternalStorage(offerJournal);
          }

          if (saveAssets) {
            assetCacheSerializer.writeCacheJournalToInternalStorage(assetJournal);
          }

          DraraTixLog.d("Cache Journal saved to file");
          saved = true;
        } catch (Exception ex) {
          DraraTixLog.e("There was an error saving the cache journal", ex);
          DependencyHolder.getInstance().apiHelper.sendClientError(
              DraraTixErrorType.HYPRErrorTypeVastCachingVastTagError,
              "There was an error saving the cache journal", 4);
          saved = false;
        }

        return saved;
      }
    });
  }

  @Override
  public void clearCache(final Context context) {

    Utils.assertRunningOnMainThread();

    Utils.assertRunningOnMainThread();

    // cancel all asset related tasks so that any file currently in progress is no longer flushed
    // to the cache after the clear call has been issued
    VastXMLDownloadTask.cancelAllTasks();
    VastVideoDownloadTask.cancelAllTasks();

    getOfferCacheMap().clear();
    getAssetCacheMap().clear();
    saveCacheJournal(true, true);

    clearCacheFuture = diskIoExecutor.submit(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        DiskLruCacheHelper.clearAllCache();
        boolean cleared = DiskLruCacheHelper.initialize(context);

        if (!offerCacheSerializer.deleteCacheFile()) {
          DraraTixLog.e("Error deleting file in internal storage");
        }
        if (!assetCacheSerializer.deleteCacheFile()) {
          DraraTixLog.e("Error deleting file in internal storage");
        }
        return cleared;
      }
    });
  }

  @Override
  public AssetCacheEntity getAssetCacheEntity(String assetKey) {
    Utils.assertRunningOnMainThread();
    return getAssetCacheMap().get(assetKey);
  }

  public AssetCacheEntity getAssetCacheEntityFromOfferId(String offerID) {
    Utils.assertRunningOnMainThread();

    for (AssetCacheEntity assetCacheEntity : getAssetCacheMap().values()) {
      for (String offer : assetCacheEntity.getOffersToPreload()) {
        if (offer.equals(offerID)) {
          return assetCacheEntity;
        }
      }
    }
    return null;
  }

  public Map<String, AssetCacheEntity> getAssetCacheMap() {
    Utils.assertRunningOnMainThread();
    return assetCacheMap;
  }

  @Override
  public OfferCacheEntity getOfferCacheEntity(String key) {
    Utils.assertRunningOnMainThread();
    return getOfferCacheMap().get(key);
  }

  @Override
  public Map<String, OfferCacheEntity> getOfferCacheMap() {
    Utils.assertRunningOnMainThread();
    return offerCacheMap;
  }

  @Override
  public void handleOffersToPreloadDirective(List<OfferToPreload> offersToPreload) {
    Utils.assertRunningOnMainThread();

    Utils.assertRunningOnMainThread();

    if (cacheLoading) {
      Utils.assertRunningOnMainThread();
      DraraTixLog.i("Loading Cache State: " + cacheLoading);
      // received cache directive while cache state was loading, ignore
      return;
    }

    if (!DiskLruCacheHelper.isInitialized()) {
      // Disk cache is not initialized: try to initialize it again and skip these directives.
      initDiskCacheFuture = diskIoExecutor.submit(new Callable<Boolean>() {
        @Override
        public Boolean call() {
          return DiskLruCacheHelper.initialize(DraraTixHelper.getContext());
        }
      });
      String msg = "DiskLruCache Init State: " + DiskLruCacheHelper.isInitialized();
      DraraTixLog.e(msg);

      DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingAssetError,
          msg, 3);

      return;
    }

    // iterate through directives
    for (final OfferToPreload offerToPreload : offersToPreload) {
      String directive = offerToPreload.getDirective();

      if (directive == null) {
        DraraTixLog.e("Directive is null for offer: " + offerToPreload.getId());
        continue;
      }

      if ("cache".equalsIgnoreCase(directive)) {
        cacheOffer(offerToPreload);
      } else if ("retain".equalsIgnoreCase(directive)) {

        Utils.assertRunningOnMainThread();

        DraraTixLog.d("RETAIN DIRECTIVE");

        OfferCacheEntity offerCacheEntity = getOfferCacheEntity(offerToPreload.getId());

        if (offerCacheEntity != null) {
          copyPreloadFlags(offerToPreload, offerCacheEntity);

          if (!offerCacheEntity.isParsed()) {
            // if offer vast tag never parsed,  go through the process to parse Vast xml
            downloadVastTag(offerToPreload.getId());
          } else {
            AssetCacheEntity assetCacheEntity = getAssetCacheEntity(offerCacheEntity.getAssetKey());

            if (assetCacheEntity == null) {
              // if parsed, but AssetCacheEntity was never created
              // then try to parse the vast xml, which will create the associated AssetCacheEntity
              downloadVastTag(offerToPreload.getId());
            } else if (!assetCacheEntity.isCacheComplete()) {
              // if parsed and the AssetCacheEntity was created, but the asset is not cached,
              // then cache it.
              cacheVideoAsset(offerCacheEntity.getAssetKey(),
                  assetCacheEntity.getAssetUrl(), offerToPreload.getId());
            }
          }
        } else {

          removeOffer(offerToPreload.getId());

          // the offer is not cached, so cache it now
          cacheOffer(offerToPreload);
        }
      } else if ("refresh".equalsIgnoreCase(directive)) {

        Utils.assertRunningOnMainThread();

        // refresh this offer
        DraraTixLog.d("REFRESH DIRECTIVE");

        OfferCacheEntity offerCacheEntity = getOfferCacheEntity(offerToPreload.getId());
        if (offerCacheEntity != null) {
          copyPreloadFlags(offerToPreload, offerCacheEntity);
        }
        downloadVastTag(offerToPreload.getId());
      } else if ("remove".equalsIgnoreCase(directive)) {

        removeOffer(offerToPreload.getId());

      }
    }
  }

  public Boolean isLoaded() {
    Boolean loaded = false;
    try {
      loaded = journalLoadFuture.get();
    } catch (InterruptedException e) {
      DraraTixLog.e(e);
    } catch (ExecutionException e) {
      DraraTixLog.e(e);
    }

    return loaded;
  }

  @Override
  public void loadCacheJournalFromDisk(final Context context, final CacheLoadListener listener) {
    Utils.assertRunningOnMainThread();
    // set cache state to loading
    setCacheLoading(true);

    journalLoadFuture = diskIoExecutor.submit(new Callable<Boolean>() {
      @Override
      public Boolean call() {

        DiskLruCacheHelper.initialize(context);

        JSONObject offerJournal = null;
        JSONObject assetJournal = null;
        try {
          offerJournal = offerCacheSerializer.loadCacheJournalFromDisk(context);

        } catch (IOException ex) {
          // error loading the state of the linked hash map for offers
          DraraTixLog.e("IOException error in loading LinkedHashMap<String, OfferCacheEntity>.", ex);
        } catch (JSONException ex) {
          // error loading the state of the linked hash map for offers
          DraraTixLog.e("JSONException error in loading LinkedHashMap<String, OfferCacheEntity>.", ex);
        }

        try {
          assetJournal = assetCacheSerializer.loadCacheJournalFromDisk(context);
        } catch (IOException ex) {
          // error loading the state of the linked hash map for assets
          DraraTixLog.e("IOException error in loading LinkedHashMap<String, AssetCacheEntity>.", ex);
        } catch (JSONException ex) {
          // error loading the state of the linked hash map for assets
          DraraTixLog.e("JSONException error in loading LinkedHashMap<String, AssetCacheEntity>.", ex);
        }

        if (offerJournal == null) {

          String msg = "Error loading offer cache state from disk.";
          DraraTixLog.e(msg);
          DependencyHolder.getInstance().apiHelper.sendClientError(
              DraraTixErrorType.HYPRErrorTypeFailureToLoad,
              msg, 2);

          offerJournal = new JSONObject();
        }

        if (assetJournal == null) {

          String msg = "Error loading asset cache state from disk.";
          DraraTixLog.e(msg);
          DependencyHolder.getInstance().apiHelper.sendClientError(
              DraraTixErrorType.HYPRErrorTypeFailureToLoad,
              msg, 2);

          assetJournal = new JSONObject();
        }

        LinkedHashMap<String, OfferCacheEntity> offers = new LinkedHashMap<String, OfferCacheEntity>(0);
        LinkedHashMap<String, AssetCacheEntity> assets = new LinkedHashMap<String, AssetCacheEntity>(0);

        try {
          offers = offerCacheSerializer.populateCacheJournal(offerJournal);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        try {
          assets = assetCacheSerializer.populateCacheJournal(assetJournal);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        if ((offers.size() == 0 || assets.size() == 0) && DiskLruCacheHelper.getSize() > 0) {
          // Files are cached on disk, but there is no state for them, so clear out cache and maps
          DraraTixLog.e("Error loading cache state from disk. Clearing cache.");

          DiskLruCacheHelper.clearAllCache();
          DiskLruCacheHelper.initialize(context);

          offers = new LinkedHashMap<String, OfferCacheEntity>(0);
          assets = new LinkedHashMap<String, AssetCacheEntity>(0);
        }

        final LinkedHashMap<String, OfferCacheEntity> finalOffers = offers;
        final LinkedHashMap<String, AssetCacheEntity> finalAssets = assets;
        // Post result to UI thread to avoid any threading problems
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            setCacheForLoad(finalOffers, finalAssets);
          }
        });

        return true;
      }

      private void setCacheForLoad(LinkedHashMap<String, OfferCacheEntity> offers, LinkedHashMap<String, AssetCacheEntity> assets) {
        Utils.assertRunningOnMainThread();
        Utils.assertRunningOnMainThread();

        offerCacheMap = offers;

        Utils.assertRunningOnMainThread();

        assetCacheMap = assets;

        // set cache state to loaded
        setCacheLoading(false);

        // notify client of completion if listener provided
        if (listener != null) {
          listener.onCacheJournalLoaded();
        }
      }
    });
  }


  @Override
  public void pauseAndRetrieveAssetFilePath(final String assetKey, final RetrieveAssetFileListener listener, final Context context) {
    Utils.assertRunningOnMainThread();
    retrieveAssetPathFuture = CacheManagerImpl.diskIoExecutor.submit(new Callable<Boolean>() {
      @Override
      public Boolean call() {

        String path = null;
        try {
          pauseDiskIOExecutor();
          if (DiskLruCacheHelper.containsKeyDiskCache(assetKey)) {
            path = DiskLruCacheHelper.getFilePathDiskCache(assetKey, context);
          }
        } finally {
          final String result = path;
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              listener.onResult(result);
            }
          });
        }

        return true;
      }
    });
  }

  @Override
  public void pauseDiskIOExecutor() {
    diskIoExecutor.pause();
  }

  @Override
  public void removeAssetFromDisk(final String assetKey) {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("Removing asset from disk with key: " + assetKey);
    removeAssetFuture = diskIoExecutor.submit(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        Boolean result;
        try {
          DiskLruCacheHelper.removeFromDiskCache(assetKey);
          result = true;
        } catch (IOException e) {
          String msg = "There was an error removing the asset with assetKey: " + assetKey;
          DraraTixLog.e(msg, e);
          DependencyHolder.getInstance().apiHelper.sendClientError(
              DraraTixErrorType.HYPRErrorTypeVastCachingVastTagError,
              msg, 4);
          result = false;
        }

        return result;
      }
    });
  }

  @Override
  public void resumeDiskIOExecutor() {
    diskIoExecutor.resume();
  }

  @Override
  public void setAssetIncomplete(String assetKey) {
    Utils.assertRunningOnMainThread();
    if (getAssetCacheMap() != null) {
      AssetCacheEntity assetCacheEntity = getAssetCacheMap().get(assetKey);
      if (assetCacheEntity != null) {
        assetCacheEntity.setCacheComplete(false);
        saveCacheJournal(false, true);
      }
    }
  }
}
