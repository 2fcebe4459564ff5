/*
 * Caches three kinds of storage token fetched from the identity endpoint: one file-system token,
 * one token per Azure container name, and one store token. Each ensure method holds the companion
 * lock and returns its cached token while now is not after validTill minus the
 * ensurationStorageToken margin. Otherwise it logs whether the token is missing, expired or nearly
 * expired, and fetches a new one through the matching getter, which overwrites the cache entry. A
 * failed fetch throws and leaves the earlier entry in place. invalidateTokens empties all three
 * caches, so the next ensure call for each fetches again.
 */
package com.elrino.view.platform

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.models.system.IdentityStorageAzureToken
import com.elrino.view.models.system.IdentityStorageFileSystemToken
import com.elrino.view.platform.base.BaseInterceptorPlatformApi
import com.elrino.view.platform.retrofit.definition.IApiDefinitionIdentity
import com.elrino.view.services.AuthorisationService
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class IdentityPlatformApi : BaseInterceptorPlatformApi(AuthorisationService().getEndPointBase()) {
    
    /**
     * The cached tokens live in the companion and are shared by all instances. The ensure methods
     * and invalidateTokens lock on the companion, so all instances share one lock.
     */
    companion object {
        @JvmStatic
        var _storageFileSystemToken: IdentityStorageFileSystemToken? = null;
        @JvmStatic
        var _storageAzureTokens: HashMap<String, IdentityStorageAzureToken>? = HashMap();
        @JvmStatic
        var _storeAzureToken: IdentityStorageAzureToken? = null;

        @JvmStatic
        fun invalidateTokens() {
            // Taking the same lock as the ensure methods means an ensure call that is in progress
            // finishes before the caches are cleared.
            synchronized(this) {
                _storageFileSystemToken = null;
                _storageAzureTokens?.clear();
                // Any code still holding the old map sees it emptied by the clear above, while
                // later calls use the new map.
                _storageAzureTokens = HashMap()
                _storeAzureToken = null;
            }
        }
    }
    
    private val identityApi  = baseServiceRetrofit.create(IApiDefinitionIdentity::class.java);
    
    // File system
    private fun getStorageFileSystemToken() : IdentityStorageFileSystemToken {
        Logger.info(LogConstants.BackendAuthentication, "Getting storage file system");
        val storageFileSystemResponse = identityApi.getStorageFileSystemToken().execute();  
        if (storageFileSystemResponse.isSuccessful) {
            // The token is stored in the companion, so every instance reuses it until it nears
            // expiry.
            _storageFileSystemToken = storageFileSystemResponse.body()!!;
            return _storageFileSystemToken!!;
        }
        // On failure the previous cached token, if any, stays in the field.
        throw Exception("Could not get filesystemToken")
     }

    fun ensureValidStorageFileSystemToken(): IdentityStorageFileSystemToken {
        synchronized(IdentityPlatformApi){
            if (_storageFileSystemToken != null ) {
                // Parsed on every call and compared against the local clock with no time zone.
                val validTill = LocalDateTime.parse(_storageFileSystemToken!!.validTill, DateTimeFormatter.ISO_DATE_TIME);
                if (LocalDateTime.now().isAfter(validTill)){
                    Logger.info(LogConstants.BackendAuthentication, "Storage file system token available, but is already expired");
                } else {
                    // Example with a ten-minute margin and validTill 12:00: at 11:45 the cached
                    // token is returned. At 11:55 it counts as almost expired and is fetched
                    // again, and at 12:05 it counts as expired. At exactly 11:50 isAfter is false,
                    // so the cached token is still returned.
                    if(!LocalDateTime.now().isAfter(validTill.minus(TimeAndNumberConstants.ensurationStorageToken))) {
                        return _storageFileSystemToken!!;
                    } else {
                        Logger.info(LogConstants.BackendAuthentication, "Storage file system token available, but is almost expired");
                    }
                }
            } else {
                Logger.info(LogConstants.BackendAuthentication, "Storage file system token not available");
            }
            // Reached when the token is missing, expired or almost expired, and the fetch still
            // runs under the lock.
            return getStorageFileSystemToken();
        }
    }
    
    // Container
    private fun getStorageAzureToken(container: String) : IdentityStorageAzureToken {
        Logger.info(LogConstants.BackendAuthentication, "Getting storage azure token for container $container");
        val storageAzureResponse =  identityApi.getStorageAzureToken(container).execute(); 
        if (storageAzureResponse.isSuccessful) {
            if (_storageAzureTokens == null)
                _storageAzureTokens = HashMap();
            // Only this container's entry is replaced, so the other containers keep their tokens.
            _storageAzureTokens!![container] = storageAzureResponse.body()!!;
            return _storageAzureTokens!![container]!!;
        }
        throw Exception("Could not get azure token")
    }
    
    fun ensureValidStorageAzureToken(container: String): IdentityStorageAzureToken {
        synchronized(IdentityPlatformApi){
            if (_storageAzureTokens == null)
                _storageAzureTokens = HashMap();
            
            // A container seen for the first time has no key and goes straight to a fetch.
            if (_storageAzureTokens!!.containsKey(container)){
                val validTill = LocalDateTime.parse(_storageAzureTokens!![container]!!.validTill, DateTimeFormatter.ISO_DATE_TIME);
                if (LocalDateTime.now().isAfter(validTill)){
                    Logger.info(LogConstants.BackendAuthentication, "Storage azure token available for this container, but is already expired");
                } else {
                    if(!LocalDateTime.now().isAfter(validTill.minus(TimeAndNumberConstants.ensurationStorageToken))) {
                        return _storageAzureTokens!![container]!!;
                    } else {
                        Logger.info(LogConstants.BackendAuthentication, "Storage azure token available for this container, but is almost expired");
                    }
                }
            } else {
                Logger.info(LogConstants.BackendAuthentication, "Storage azure token not available for this container");
            }
            
            // The fetch stores the new token under this container before returning it.
            return getStorageAzureToken(container)
        }
    }
    
    // Store
    fun getStoreAzureToken() : IdentityStorageAzureToken {
        // No container is passed, and the store token has its own endpoint and cache field.
        Logger.info(LogConstants.BackendAuthentication, "Getting store azure token for container 'store'");
        val storageAzureStoreResponse =  identityApi.getStoreAzureToken().execute();
        if (storageAzureStoreResponse.isSuccessful){
            _storeAzureToken = storageAzureStoreResponse.body()!!;
            return _storeAzureToken!!;
        }
        throw Exception("Could not get store azure token")
    }
    
    fun ensureValidStoreAzureToken(): IdentityStorageAzureToken {
        synchronized(IdentityPlatformApi){
            if (_storeAzureToken != null ) {
                val validTill = LocalDateTime.parse(_storeAzureToken!!.validTill, DateTimeFormatter.ISO_DATE_TIME);
                if (LocalDateTime.now().isAfter(validTill)){
                    Logger.info(LogConstants.BackendAuthentication, "Store azure token available, but is already expired");
                }else {
                    // Uses the same margin and boundaries as the file-system token check above.
                    if (!LocalDateTime.now().isAfter(validTill.minus(TimeAndNumberConstants.ensurationStorageToken))) {
                        return _storeAzureToken!!;
                    } else {
                        Logger.info(LogConstants.BackendAuthentication, "Store azure token available, but is almost expired");
                    }
                }
            } else {
                Logger.info(LogConstants.BackendAuthentication, "Store azure token not available");
            }
            // This getter is public, so it can also be called without the lock or the expiry
            // check.
            return getStoreAzureToken();
        }
    }
}
