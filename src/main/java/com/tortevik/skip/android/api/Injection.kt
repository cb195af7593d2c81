/*
 * Builds, on demand, the objects through which the app reaches each of its remote operations, plus
 * one bundle of the three standard coroutine dispatchers. Each operation gets a pair of factories.
 * A private one returns the repository typed as its domain interface, and a public one passes that
 * repository to the matching use case implementation and returns it as the domain use case type.
 * Callers reach everything through the companion object, so no Injection instance is ever created
 * and the class holds no fields. No factory depends on another having run first; the only link
 * between factories is each public one calling its own private partner.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.AcceptCancelledOrderUseCase
import com.tortevik.skip.android.domain.AcceptModifiedOrderUseCase
import com.tortevik.skip.android.domain.CancelPaymentIntentUseCase
import com.tortevik.skip.android.domain.CheckAppVersionUseCase
import com.tortevik.skip.android.domain.CheckEnvStatusUseCase
import com.tortevik.skip.android.domain.CreateCustomerKeyUseCase
import com.tortevik.skip.android.domain.DeclineModifiedOrderUseCase
import com.tortevik.skip.android.domain.DeleteProfileUseCase
import com.tortevik.skip.android.domain.DetachPMFromDbUseCase
import com.tortevik.skip.android.domain.DetachPMUseCase
import com.tortevik.skip.android.domain.GetCardFingerprintUseCase
import com.tortevik.skip.android.domain.GetCompletedOrdersUseCase
import com.tortevik.skip.android.domain.GetMenuUseCase
import com.tortevik.skip.android.domain.GetMyCardsUseCase
import com.tortevik.skip.android.domain.GetOptionsUseCase
import com.tortevik.skip.android.domain.GetPendingOrdersUseCase
import com.tortevik.skip.android.domain.GetRestUseCase
import com.tortevik.skip.android.domain.GetStationsUseCase
import com.tortevik.skip.android.domain.GetSubtypesUseCase
import com.tortevik.skip.android.domain.GetTypesUseCase
import com.tortevik.skip.android.domain.GetUrlLinksUseCase
import com.tortevik.skip.android.domain.IAcceptCancelledOrderRepository
import com.tortevik.skip.android.domain.IAcceptModifiedOrderRepository
import com.tortevik.skip.android.domain.ICancelPaymentIntentRepository
import com.tortevik.skip.android.domain.ICheckAppVersionRepository
import com.tortevik.skip.android.domain.ICheckEnvStatusRepository
import com.tortevik.skip.android.domain.ICreateCustomerKeyRepository
import com.tortevik.skip.android.domain.IDeclineModifiedOrderRepository
import com.tortevik.skip.android.domain.IDeleteProfileRepository
import com.tortevik.skip.android.domain.IDetachPMFromDbRepository
import com.tortevik.skip.android.domain.IDetachPMRepository
import com.tortevik.skip.android.domain.IGetCardFingerprintRepository
import com.tortevik.skip.android.domain.IGetCompletedOrdersRepository
import com.tortevik.skip.android.domain.IGetMenuRepository
import com.tortevik.skip.android.domain.IGetMyCardsRepository
import com.tortevik.skip.android.domain.IGetOptionsRepository
import com.tortevik.skip.android.domain.IGetPendingOrdersRepository
import com.tortevik.skip.android.domain.IGetRestRepository
import com.tortevik.skip.android.domain.IGetStationsRepository
import com.tortevik.skip.android.domain.IGetSubtypesRepository
import com.tortevik.skip.android.domain.IGetTypesRepository
import com.tortevik.skip.android.domain.IGetUrlLinksRepository
import com.tortevik.skip.android.domain.IInitPaymentIntentRepository
import com.tortevik.skip.android.domain.IIsPlaceOpenRepository
import com.tortevik.skip.android.domain.IIsUserRegisteredRepository
import com.tortevik.skip.android.domain.ILogStpErrorRepository
import com.tortevik.skip.android.domain.ISendFeedbackRepository
import com.tortevik.skip.android.domain.ISendNewUserRepository
import com.tortevik.skip.android.domain.ISendReceiptRepository
import com.tortevik.skip.android.domain.ISendValidationCodeRepository
import com.tortevik.skip.android.domain.ISetCardStatusRepository
import com.tortevik.skip.android.domain.ISetCustomerInfoRepository
import com.tortevik.skip.android.domain.ISetDefaultPMRepository
import com.tortevik.skip.android.domain.ISetDeviceInfoRepository
import com.tortevik.skip.android.domain.ISetLastRestRepository
import com.tortevik.skip.android.domain.ISetOrderRepository
import com.tortevik.skip.android.domain.IUpdateLocationRepository
import com.tortevik.skip.android.domain.IUploadCardRepository
import com.tortevik.skip.android.domain.InitPaymentIntentUseCase
import com.tortevik.skip.android.domain.IsPlaceOpenUseCase
import com.tortevik.skip.android.domain.IsUserRegisteredUseCase
import com.tortevik.skip.android.domain.LogStpErrorUseCase
import com.tortevik.skip.android.domain.SendFeedbackUseCase
import com.tortevik.skip.android.domain.SendNewUserUseCase
import com.tortevik.skip.android.domain.SendReceiptUseCase
import com.tortevik.skip.android.domain.SendValidationCodeUseCase
import com.tortevik.skip.android.domain.SetCardStatusUseCase
import com.tortevik.skip.android.domain.SetCustomerInfoUseCase
import com.tortevik.skip.android.domain.SetDefaultPMUseCase
import com.tortevik.skip.android.domain.SetDeviceInfoUseCase
import com.tortevik.skip.android.domain.SetLastRestUseCase
import com.tortevik.skip.android.domain.SetOrderUseCase
import com.tortevik.skip.android.domain.UpdateLocationUseCase
import com.tortevik.skip.android.domain.UploadCardUseCase
import com.tortevik.skip.android.domain.usecase.AcceptCancelledOrderUseCaseImpl
import com.tortevik.skip.android.domain.usecase.AcceptModifiedOrderUseCaseImpl
import com.tortevik.skip.android.domain.usecase.CancelPaymentIntentUseCaseImpl
import com.tortevik.skip.android.domain.usecase.CheckAppVersionUseCaseImpl
import com.tortevik.skip.android.domain.usecase.CheckEnvStatusUseCaseImpl
import com.tortevik.skip.android.domain.usecase.CreateCustomerKeyUseCaseImpl
import com.tortevik.skip.android.domain.usecase.DeclineModifiedOrderUseCaseImpl
import com.tortevik.skip.android.domain.usecase.DeleteProfileUseCaseImpl
import com.tortevik.skip.android.domain.usecase.DetachPMFromDbUseCaseImpl
import com.tortevik.skip.android.domain.usecase.DetachPMUseCaseImpl
import com.tortevik.skip.android.domain.usecase.GetCardFingerprintUseCaseImpl
import com.tortevik.skip.android.domain.usecase.GetCompletedOrdersUseCaseImpl
import com.tortevik.skip.android.domain.usecase.GetMenuUseCaseImpl
import com.tortevik.skip.android.domain.usecase.GetMyCardsUseCaseImpl
import com.tortevik.skip.android.domain.usecase.GetOptionsUseCaseImpl
import com.tortevik.skip.android.domain.usecase.GetPendingOrdersUseCaseImpl
import com.tortevik.skip.android.domain.usecase.GetRestUseCaseImpl
import com.tortevik.skip.android.domain.usecase.GetStationsUseCaseImpl
import com.tortevik.skip.android.domain.usecase.GetSubtypesUseCaseImpl
import com.tortevik.skip.android.domain.usecase.GetTypesUseCaseImpl
import com.tortevik.skip.android.domain.usecase.GetUrlLinksUseCaseImpl
import com.tortevik.skip.android.domain.usecase.InitPaymentIntentUseCaseImpl
import com.tortevik.skip.android.domain.usecase.IsPlaceOpenUseCaseImpl
import com.tortevik.skip.android.domain.usecase.IsUserRegisteredUseCaseImpl
import com.tortevik.skip.android.domain.usecase.LogStpErrorUseCaseImpl
import com.tortevik.skip.android.domain.usecase.SendFeedbackUseCaseImpl
import com.tortevik.skip.android.domain.usecase.SendNewUserUseCaseImpl
import com.tortevik.skip.android.domain.usecase.SendReceiptUseCaseImpl
import com.tortevik.skip.android.domain.usecase.SendValidationCodeUseCaseImpl
import com.tortevik.skip.android.domain.usecase.SetCardStatusUseCaseImpl
import com.tortevik.skip.android.domain.usecase.SetCustomerInfoUseCaseImpl
import com.tortevik.skip.android.domain.usecase.SetDefaultPMUseCaseImpl
import com.tortevik.skip.android.domain.usecase.SetDeviceInfoUseCaseImpl
import com.tortevik.skip.android.domain.usecase.SetLastRestUseCaseImpl
import com.tortevik.skip.android.domain.usecase.SetOrderUseCaseImpl
import com.tortevik.skip.android.domain.usecase.UpdateLocationUseCaseImpl
import com.tortevik.skip.android.domain.usecase.UploadCardUseCaseImpl
import com.tortevik.skip.data.AcceptCancelledOrderRepository
import com.tortevik.skip.data.AcceptModifiedOrderRepository
import com.tortevik.skip.data.CancelPaymentIntentRepository
import com.tortevik.skip.data.CheckAppVersionRepository
import com.tortevik.skip.data.CheckEnvStatusRepository
import com.tortevik.skip.data.CoroutinesDispatcherProvider
import com.tortevik.skip.data.CreateCustomerKeyRepository
import com.tortevik.skip.data.DeclineModifiedOrderRepository
import com.tortevik.skip.data.DeleteProfileRepository
import com.tortevik.skip.data.DetachPMFromDbRepository
import com.tortevik.skip.data.DetachPMRepository
import com.tortevik.skip.data.GetCardFingerprintRepository
import com.tortevik.skip.data.GetCompletedOrdersRepository
import com.tortevik.skip.data.GetMenuRepository
import com.tortevik.skip.data.GetMyCardsRepository
import com.tortevik.skip.data.GetOptionsRepository
import com.tortevik.skip.data.GetPendingOrdersRepository
import com.tortevik.skip.data.GetRestRepository
import com.tortevik.skip.data.GetStationsRepository
import com.tortevik.skip.data.GetSubtypesRepository
import com.tortevik.skip.data.GetTypesRepository
import com.tortevik.skip.data.GetUrlLinksRepository
import com.tortevik.skip.data.InitPaymentIntentRepository
import com.tortevik.skip.data.IsPlaceOpenRepository
import com.tortevik.skip.data.IsUserRegisteredRepository
import com.tortevik.skip.data.LogStpErrorRepository
import com.tortevik.skip.data.SendFeedbackRepository
import com.tortevik.skip.data.SendNewUserRepository
import com.tortevik.skip.data.SendReceiptRepository
import com.tortevik.skip.data.SendValidationCodeRepository
import com.tortevik.skip.data.SetCardStatusRepository
import com.tortevik.skip.data.SetCustomerInfoRepository
import com.tortevik.skip.data.SetDefaultPMRepository
import com.tortevik.skip.data.SetDeviceInfoRepository
import com.tortevik.skip.data.SetLastRestRepository
import com.tortevik.skip.data.SetOrderRepository
import com.tortevik.skip.data.UpdateLocationRepository
import com.tortevik.skip.data.UploadCardRepository
import com.tortevik.skip.data.api.AcceptCancelledOrderRemoteDataSource
import com.tortevik.skip.data.api.AcceptCancelledOrderService
import com.tortevik.skip.data.api.AcceptModifiedOrderRemoteDataSource
import com.tortevik.skip.data.api.AcceptModifiedOrderService
import com.tortevik.skip.data.api.CancelPaymentIntentRemoteDataSource
import com.tortevik.skip.data.api.CancelPaymentIntentService
import com.tortevik.skip.data.api.CheckAppVersionRemoteDataSource
import com.tortevik.skip.data.api.CheckAppVersionService
import com.tortevik.skip.data.api.CheckEnvStatusRemoteDataSource
import com.tortevik.skip.data.api.CheckEnvStatusService
import com.tortevik.skip.data.api.CreateCustomerKeyRemoteDataSource
import com.tortevik.skip.data.api.CreateCustomerKeyService
import com.tortevik.skip.data.api.DeclineModifiedOrderRemoteDataSource
import com.tortevik.skip.data.api.DeclineModifiedOrderService
import com.tortevik.skip.data.api.DeleteProfileRemoteDataSource
import com.tortevik.skip.data.api.DeleteProfileService
import com.tortevik.skip.data.api.DetachPMFromDbRemoteDataSource
import com.tortevik.skip.data.api.DetachPMFromDbService
import com.tortevik.skip.data.api.DetachPMRemoteDataSource
import com.tortevik.skip.data.api.DetachPMService
import com.tortevik.skip.data.api.GetCardFingerprintRemoteDataSource
import com.tortevik.skip.data.api.GetCardFingerprintService
import com.tortevik.skip.data.api.GetCompletedOrdersRemoteDataSource
import com.tortevik.skip.data.api.GetCompletedOrdersService
import com.tortevik.skip.data.api.GetMenuRemoteDataSource
import com.tortevik.skip.data.api.GetMenuService
import com.tortevik.skip.data.api.GetMyCardsRemoteDataSource
import com.tortevik.skip.data.api.GetMyCardsService
import com.tortevik.skip.data.api.GetOptionsRemoteDataSource
import com.tortevik.skip.data.api.GetOptionsService
import com.tortevik.skip.data.api.GetPendingOrdersRemoteDataSource
import com.tortevik.skip.data.api.GetPendingOrdersService
import com.tortevik.skip.data.api.GetRestRemoteDataSource
import com.tortevik.skip.data.api.GetRestService
import com.tortevik.skip.data.api.GetStationsRemoteDataSource
import com.tortevik.skip.data.api.GetStationsService
import com.tortevik.skip.data.api.GetSubtypesRemoteDataSource
import com.tortevik.skip.data.api.GetSubtypesService
import com.tortevik.skip.data.api.GetTypesRemoteDataSource
import com.tortevik.skip.data.api.GetTypesService
import com.tortevik.skip.data.api.GetUrlLinksRemoteDataSource
import com.tortevik.skip.data.api.GetUrlLinksService
import com.tortevik.skip.data.api.InitPaymentIntentRemoteDataSource
import com.tortevik.skip.data.api.InitPaymentIntentService
import com.tortevik.skip.data.api.IsPlaceOpenRemoteDataSource
import com.tortevik.skip.data.api.IsPlaceOpenService
import com.tortevik.skip.data.api.IsUserRegisteredRemoteDataSource
import com.tortevik.skip.data.api.IsUserRegisteredService
import com.tortevik.skip.data.api.LogStpErrorRemoteDataSource
import com.tortevik.skip.data.api.LogStpErrorService
import com.tortevik.skip.data.api.SendFeedbackRemoteDataSource
import com.tortevik.skip.data.api.SendFeedbackService
import com.tortevik.skip.data.api.SendNewUserRemoteDataSource
import com.tortevik.skip.data.api.SendNewUserService
import com.tortevik.skip.data.api.SendReceiptRemoteDataSource
import com.tortevik.skip.data.api.SendReceiptService
import com.tortevik.skip.data.api.SendValidationCodeRemoteDataSource
import com.tortevik.skip.data.api.SendValidationCodeService
import com.tortevik.skip.data.api.SetCardStatusRemoteDataSource
import com.tortevik.skip.data.api.SetCardStatusService
import com.tortevik.skip.data.api.SetCustomerInfoRemoteDataSource
import com.tortevik.skip.data.api.SetCustomerInfoService
import com.tortevik.skip.data.api.SetDefaultPMRemoteDataSource
import com.tortevik.skip.data.api.SetDefaultPMService
import com.tortevik.skip.data.api.SetDeviceInfoRemoteDataSource
import com.tortevik.skip.data.api.SetDeviceInfoService
import com.tortevik.skip.data.api.SetLastRestRemoteDataSource
import com.tortevik.skip.data.api.SetLastRestService
import com.tortevik.skip.data.api.SetOrderRemoteDataSource
import com.tortevik.skip.data.api.SetOrderService
import com.tortevik.skip.data.api.UpdateLocationRemoteDataSource
import com.tortevik.skip.data.api.UpdateLocationService
import com.tortevik.skip.data.api.UploadCardRemoteDataSource
import com.tortevik.skip.data.api.UploadCardService

import kotlinx.coroutines.Dispatchers

/**
 * Hand-written composition root. Each remote call is wired in the same chain: service, then remote
 * data source, then repository, then use case. Nothing is cached here. Every provide call builds a
 * new data source, repository and use case, and only the service comes from its shared instance. If one
 * instance should be reused, keep the returned use case instead of calling the factory again.
 */
class Injection {
    /**
     * Putting the factories in the companion lets call sites write Injection.provideX() directly.
     * Because nothing is stored here, repeated calls share nothing held by this class itself.
     */
    companion object {
        /**
         * Returns a new CoroutinesDispatcherProvider on each call, but the three dispatchers it
         * wraps are the process-wide objects from kotlinx.coroutines. Two providers built here
         * therefore dispatch onto the same dispatchers. Dispatchers.Main is the platform
         * main-thread dispatcher. In plain JVM tests it has to be replaced, for example with
         * Dispatchers.setMain from the coroutines test library, before anything runs on it.
         */
        fun provideCoroutinesDispatcherProvider(): CoroutinesDispatcherProvider {
            // The dispatchers are passed by position as Main, Default, IO, so this order has to
            // follow the parameter order of CoroutinesDispatcherProvider. Reordering those
            // parameters would send work to a different dispatcher without any edit to this line.
            return CoroutinesDispatcherProvider(
                Dispatchers.Main,
                Dispatchers.Default,
                Dispatchers.IO
                )
        }

        /**
         * Kept private so that, from this class, the repository is reached only through the use
         * case built below. The declared return type is the ICheckEnvStatusRepository interface,
         * so nothing outside needs the concrete class.
         */
        private fun provideCheckEnvStatusRepository() : ICheckEnvStatusRepository {
            // Construction runs innermost first. The service accessor is read, its result is
            // wrapped in a CheckEnvStatusRemoteDataSource, and that is wrapped in the repository.
            // An exception from the accessor or from either constructor therefore surfaces from
            // this call, and through it from provideCheckEnvStatusUseCase.
            return CheckEnvStatusRepository(
                remoteDataSource = CheckEnvStatusRemoteDataSource(
                    service = CheckEnvStatusService.instance
                )
            )
        }
        /**
         * Declared as the CheckEnvStatusUseCase type rather than the Impl, so code that receives
         * it can be handed any other implementation of that type, for instance in tests.
         */
        fun provideCheckEnvStatusUseCase(): CheckEnvStatusUseCase {
            // The named argument repository has to match the constructor parameter name of
            // CheckEnvStatusUseCaseImpl. Renaming that parameter breaks compilation here instead
            // of wiring the wrong value.
            return CheckEnvStatusUseCaseImpl(
                repository = provideCheckEnvStatusRepository()
            )
        }

        /**
         * Same three-layer wiring as the pair above, with CheckAppVersionService.instance at the
         * bottom. ICheckAppVersionRepository is the only type that leaves the function.
         */
        private fun provideCheckAppVersionRepository() : ICheckAppVersionRepository {
            return CheckAppVersionRepository(
                remoteDataSource = CheckAppVersionRemoteDataSource(
                    service = CheckAppVersionService.instance
                )
            )
        }
        /**
         * The repository made by the private factory is referenced, within this class, only by the
         * returned CheckAppVersionUseCase, so dropping the use case drops the whole chain built
         * here.
         */
        fun provideCheckAppVersionUseCase(): CheckAppVersionUseCase {
            return CheckAppVersionUseCaseImpl(
                repository = provideCheckAppVersionRepository()
            )
        }

        /**
         * Wraps GetUrlLinksService.instance in its data source and repository. The instance
         * property is read on every call, so any logic behind that accessor runs each time a use
         * case is provided.
         */
        private fun provideGetUrlLinksRepository() : IGetUrlLinksRepository {
            return GetUrlLinksRepository(
                remoteDataSource = GetUrlLinksRemoteDataSource(
                    service = GetUrlLinksService.instance
                )
            )
        }
        /**
         * Produces a fresh GetUrlLinksUseCase per call. A screen that keeps the returned object
         * can call it repeatedly without rebuilding the chain.
         */
        fun provideGetUrlLinksUseCase(): GetUrlLinksUseCase {
            return GetUrlLinksUseCaseImpl(
                repository = provideGetUrlLinksRepository()
            )
        }

        /**
         * The device info chain mirrors the others: the service is wrapped in
         * SetDeviceInfoRemoteDataSource and then SetDeviceInfoRepository, returned as
         * ISetDeviceInfoRepository.
         */
        private fun provideSetDeviceInfoRepository() : ISetDeviceInfoRepository {
            return SetDeviceInfoRepository(
                remoteDataSource = SetDeviceInfoRemoteDataSource(
                    service = SetDeviceInfoService.instance
                )
            )
        }
        /**
         * Public entry for the device info operation; it takes no arguments, so anything the
         * operation needs must be passed to the use case itself, not to this factory.
         */
        fun provideSetDeviceInfoUseCase(): SetDeviceInfoUseCase {
            return SetDeviceInfoUseCaseImpl(
                repository = provideSetDeviceInfoRepository()
            )
        }

        /**
         * Wires GetRestService.instance through GetRestRemoteDataSource into GetRestRepository,
         * returned behind IGetRestRepository.
         */
        private fun provideGetRestRepository() : IGetRestRepository {
            return GetRestRepository(
                remoteDataSource = GetRestRemoteDataSource(
                    service = GetRestService.instance
                )
            )
        }
        /**
         * Builds GetRestUseCaseImpl from a new repository on each call, exactly like its
         * neighbours apart from the argument name below.
         */
        fun provideGetRestUseCase(): GetRestUseCase {
            // GetRestUseCaseImpl takes its repository under the name restInfoRepository. It is the
            // only use case here whose parameter is not called repository, so copy this pair with
            // care when adding a similar one.
            return GetRestUseCaseImpl(
                restInfoRepository = provideGetRestRepository()
            )
        }

        /**
         * Stations chain: GetStationsService.instance, then GetStationsRemoteDataSource, then
         * GetStationsRepository, typed as IGetStationsRepository.
         */
        private fun provideGetStationsRepository() : IGetStationsRepository {
            return GetStationsRepository(
                remoteDataSource = GetStationsRemoteDataSource(
                    service = GetStationsService.instance
                )
            )
        }
        /**
         * Each call returns an independent GetStationsUseCase; two callers holding separate
         * results do not share a repository or data source.
         */
        fun provideGetStationsUseCase(): GetStationsUseCase {
            return GetStationsUseCaseImpl(
                repository = provideGetStationsRepository()
            )
        }

        /**
         * Wires SetLastRestService.instance into SetLastRestRemoteDataSource and
         * SetLastRestRepository. The names Rest and LastRest refer to separate services, and
         * nothing here connects the read chain to this write chain.
         */
        private fun provideSetLastRestRepository() : ISetLastRestRepository {
            return SetLastRestRepository(
                remoteDataSource = SetLastRestRemoteDataSource(
                    service = SetLastRestService.instance
                )
            )
        }
        /**
         * Public factory for SetLastRestUseCase. Any ordering between reading with GetRestUseCase
         * and writing with this use case is left to the caller.
         */
        fun provideSetLastRestUseCase(): SetLastRestUseCase {
            return SetLastRestUseCaseImpl(
                repository = provideSetLastRestRepository()
            )
        }

        /**
         * Unlike most factories here, this reads the service through GetMenuService.getInstance(),
         * a function call rather than the instance property. That call repeats on every
         * provideGetMenuUseCase call, so whatever the function does runs each time.
         */
        private fun provideGetMenuRepository() : IGetMenuRepository {
            return GetMenuRepository(
                remoteDataSource = GetMenuRemoteDataSource(
                    service = GetMenuService.getInstance()
                )
            )
        }
        /**
         * Returns a new GetMenuUseCase built on the repository above.
         */
        fun provideGetMenuUseCase(): GetMenuUseCase {
            return GetMenuUseCaseImpl(
                repository = provideGetMenuRepository()
            )
        }

        /**
         * GetOptionsService is also obtained with getInstance(). When changing how services are
         * obtained, GetMenuService, GetOptionsService and GetMyCardsService use this form, and
         * every other service here uses the instance property.
         */
        private fun provideGetOptionsRepository() : IGetOptionsRepository {
            return GetOptionsRepository(
                remoteDataSource = GetOptionsRemoteDataSource(
                    service = GetOptionsService.getInstance()
                )
            )
        }
        /**
         * Returns a new GetOptionsUseCase; like the others, it is not cached, so hold the result
         * when a screen needs it more than once.
         */
        fun provideGetOptionsUseCase(): GetOptionsUseCase {
            return GetOptionsUseCaseImpl(
                repository = provideGetOptionsRepository()
            )
        }

        /**
         * Types chain: GetTypesService.instance is wrapped in GetTypesRemoteDataSource and
         * GetTypesRepository, returned as IGetTypesRepository.
         */
        private fun provideGetTypesRepository() : IGetTypesRepository {
            return GetTypesRepository(
                remoteDataSource = GetTypesRemoteDataSource(
                    service = GetTypesService.instance
                )
            )
        }
        /**
         * Builds GetTypesUseCaseImpl over a fresh repository. Nothing here links it to the
         * subtypes chain below.
         */
        fun provideGetTypesUseCase(): GetTypesUseCase {
            return GetTypesUseCaseImpl(
                repository = provideGetTypesRepository()
            )
        }

        /**
         * Subtypes chain, wired the same way from GetSubtypesService.instance and kept separate
         * from the types chain above.
         */
        private fun provideGetSubtypesRepository() : IGetSubtypesRepository {
            return GetSubtypesRepository(
                remoteDataSource = GetSubtypesRemoteDataSource(
                    service = GetSubtypesService.instance
                )
            )
        }
        /**
         * Returns a new GetSubtypesUseCase per call.
         */
        fun provideGetSubtypesUseCase(): GetSubtypesUseCase {
            return GetSubtypesUseCaseImpl(
                repository = provideGetSubtypesRepository()
            )
        }

        /**
         * Order submission chain: SetOrderService.instance, then SetOrderRemoteDataSource, then
         * SetOrderRepository, exposed as ISetOrderRepository.
         */
        private fun provideSetOrderRepository() : ISetOrderRepository {
            return SetOrderRepository(
                remoteDataSource = SetOrderRemoteDataSource(
                    service = SetOrderService.instance
                )
            )
        }
        /**
         * Each call yields its own SetOrderUseCase, so a caller that must not submit twice has to
         * guard that itself; this factory keeps no record of earlier calls.
         */
        fun provideSetOrderUseCase(): SetOrderUseCase {
            return SetOrderUseCaseImpl(
                repository = provideSetOrderRepository()
            )
        }

        /**
         * Receipt chain built from SendReceiptService.instance through its data source and
         * repository.
         */
        private fun provideSendReceiptRepository() : ISendReceiptRepository {
            return SendReceiptRepository(
                remoteDataSource = SendReceiptRemoteDataSource(
                    service = SendReceiptService.instance
                )
            )
        }
        /**
         * Returns a new SendReceiptUseCase; it is independent of the order chain, so any
         * sequencing between placing an order and sending its receipt is up to the caller.
         */
        fun provideSendReceiptUseCase(): SendReceiptUseCase {
            return SendReceiptUseCaseImpl(
                repository = provideSendReceiptRepository()
            )
        }

        /**
         * Validation code chain: SendValidationCodeService.instance wrapped by
         * SendValidationCodeRemoteDataSource and SendValidationCodeRepository.
         */
        private fun provideSendValidationCodeRepository() : ISendValidationCodeRepository {
            return SendValidationCodeRepository(
                remoteDataSource = SendValidationCodeRemoteDataSource(
                    service = SendValidationCodeService.instance
                )
            )
        }
        /**
         * Public factory for SendValidationCodeUseCase.
         */
        fun provideSendValidationCodeUseCase(): SendValidationCodeUseCase {
            return SendValidationCodeUseCaseImpl(
                repository = provideSendValidationCodeRepository()
            )
        }
        /**
         * New user chain built from SendNewUserService.instance. Like every repository factory
         * here, it is private and reached only through the use case factory below it.
         */
        private fun provideSendNewUserRepository() : ISendNewUserRepository {
            return SendNewUserRepository(
                remoteDataSource = SendNewUserRemoteDataSource(
                    service = SendNewUserService.instance
                )
            )
        }
        /**
         * Returns a new SendNewUserUseCase. It shares no object made here with
         * IsUserRegisteredUseCase, so checking registration first, if needed, is up to the caller.
         */
        fun provideSendNewUserUseCase(): SendNewUserUseCase {
            return SendNewUserUseCaseImpl(
                repository = provideSendNewUserRepository()
            )
        }
        /**
         * Customer key chain: CreateCustomerKeyService.instance, then its remote data source, then
         * CreateCustomerKeyRepository.
         */
        private fun provideCreateCustomerKeyRepository() : ICreateCustomerKeyRepository {
            return CreateCustomerKeyRepository(
                remoteDataSource = CreateCustomerKeyRemoteDataSource(
                    service = CreateCustomerKeyService.instance
                )
            )
        }
        /**
         * Returns a new CreateCustomerKeyUseCase per call.
         */
        fun provideCreateCustomerKeyUseCase(): CreateCustomerKeyUseCase {
            return CreateCustomerKeyUseCaseImpl(
                repository = provideCreateCustomerKeyRepository()
            )
        }
        /**
         * Wires LogStpErrorService.instance through LogStpErrorRemoteDataSource into
         * LogStpErrorRepository.
         */
        private fun provideLogStpErrorRepository() : ILogStpErrorRepository {
            return LogStpErrorRepository(
                remoteDataSource = LogStpErrorRemoteDataSource(
                    service = LogStpErrorService.instance
                )
            )
        }
        /**
         * Public factory for LogStpErrorUseCase. Like every factory here, it does no work beyond
         * building objects, so nothing is sent until the use case itself is invoked.
         */
        fun provideLogStpErrorUseCase(): LogStpErrorUseCase {
            return LogStpErrorUseCaseImpl(
                repository = provideLogStpErrorRepository()
            )
        }
        /**
         * Card fingerprint chain built from GetCardFingerprintService.instance.
         */
        private fun provideGetCardFingerprintRepository() : IGetCardFingerprintRepository {
            return GetCardFingerprintRepository(
                remoteDataSource = GetCardFingerprintRemoteDataSource(
                    service = GetCardFingerprintService.instance
                )
            )
        }
        /**
         * Returns a new GetCardFingerprintUseCase, wired independently of the card upload and card
         * list chains.
         */
        fun provideGetCardFingerprintUseCase(): GetCardFingerprintUseCase {
            return GetCardFingerprintUseCaseImpl(
                repository = provideGetCardFingerprintRepository()
            )
        }
        /**
         * GetMyCardsService is the third service fetched with getInstance() rather than instance;
         * the call repeats on each provideGetMyCardsUseCase call.
         */
        private fun provideGetMyCardsRepository() : IGetMyCardsRepository {
            return GetMyCardsRepository(
                remoteDataSource = GetMyCardsRemoteDataSource(
                    service = GetMyCardsService.getInstance()
                )
            )
        }
        /**
         * Returns a new GetMyCardsUseCase over the repository above.
         */
        fun provideGetMyCardsUseCase(): GetMyCardsUseCase {
            return GetMyCardsUseCaseImpl(
                repository = provideGetMyCardsRepository()
            )
        }
        /**
         * Upload chain: UploadCardService.instance wrapped by UploadCardRemoteDataSource and
         * UploadCardRepository.
         */
        private fun provideUploadCardRepository() : IUploadCardRepository {
            return UploadCardRepository(
                remoteDataSource = UploadCardRemoteDataSource(
                    service = UploadCardService.instance
                )
            )
        }
        /**
         * Public factory for UploadCardUseCase.
         */
        fun provideUploadCardUseCase(): UploadCardUseCase {
            return UploadCardUseCaseImpl(
                repository = provideUploadCardRepository()
            )
        }
        /**
         * Default PM chain built from SetDefaultPMService.instance through its data source and
         * repository.
         */
        private fun provideSetDefaultPMRepository() : ISetDefaultPMRepository {
            return SetDefaultPMRepository(
                remoteDataSource = SetDefaultPMRemoteDataSource(
                    service = SetDefaultPMService.instance
                )
            )
        }
        /**
         * Returns a new SetDefaultPMUseCase; it shares no object with the card chains around it.
         */
        fun provideSetDefaultPMUseCase(): SetDefaultPMUseCase {
            return SetDefaultPMUseCaseImpl(
                repository = provideSetDefaultPMRepository()
            )
        }
        /**
         * Pending orders chain: GetPendingOrdersService.instance, then
         * GetPendingOrdersRemoteDataSource, then GetPendingOrdersRepository.
         */
        private fun provideGetPendingOrdersRepository() : IGetPendingOrdersRepository {
            return GetPendingOrdersRepository(
                remoteDataSource = GetPendingOrdersRemoteDataSource(
                    service = GetPendingOrdersService.instance
                )
            )
        }
        /**
         * Returns a new GetPendingOrdersUseCase per call.
         */
        fun provideGetPendingOrdersUseCase(): GetPendingOrdersUseCase {
            return GetPendingOrdersUseCaseImpl(
                repository = provideGetPendingOrdersRepository()
            )
        }
        /**
         * Completed orders use their own service, GetCompletedOrdersService.instance, and their
         * own data source, separate from the pending orders chain.
         */
        private fun provideGetCompletedOrdersRepository() : IGetCompletedOrdersRepository {
            return GetCompletedOrdersRepository(
                remoteDataSource = GetCompletedOrdersRemoteDataSource(
                    service = GetCompletedOrdersService.instance
                )
            )
        }
        /**
         * Public factory for GetCompletedOrdersUseCase.
         */
        fun provideGetCompletedOrdersUseCase(): GetCompletedOrdersUseCase {
            return GetCompletedOrdersUseCaseImpl(
                repository = provideGetCompletedOrdersRepository()
            )
        }
        /**
         * Payment intent creation chain built from InitPaymentIntentService.instance.
         */
        private fun provideInitPaymentIntentRepository() : IInitPaymentIntentRepository {
            return InitPaymentIntentRepository(
                remoteDataSource = InitPaymentIntentRemoteDataSource(
                    service = InitPaymentIntentService.instance
                )
            )
        }
        /**
         * Returns a new InitPaymentIntentUseCase. It and CancelPaymentIntentUseCase come from
         * separate chains, so carrying whatever one returns into the other is the caller's job.
         */
        fun provideInitPaymentIntentUseCase(): InitPaymentIntentUseCase {
            return InitPaymentIntentUseCaseImpl(
                repository = provideInitPaymentIntentRepository()
            )
        }
        /**
         * Location update chain: UpdateLocationService.instance wrapped by
         * UpdateLocationRemoteDataSource and UpdateLocationRepository.
         */
        private fun provideUpdateLocationRepository() : IUpdateLocationRepository {
            return UpdateLocationRepository(
                remoteDataSource = UpdateLocationRemoteDataSource(
                    service = UpdateLocationService.instance
                )
            )
        }
        /**
         * Returns a new UpdateLocationUseCase. Because construction is cheap wiring only, calling
         * this per update works, though a kept instance avoids rebuilding.
         */
        fun provideUpdateLocationUseCase(): UpdateLocationUseCase {
            return UpdateLocationUseCaseImpl(
                repository = provideUpdateLocationRepository()
            )
        }
     /**
      * Accepting a modified order goes through AcceptModifiedOrderService.instance and its own
      * data source and repository.
      */
     private fun provideAcceptModifiedOrderRepository() : IAcceptModifiedOrderRepository {
            return AcceptModifiedOrderRepository(
                remoteDataSource = AcceptModifiedOrderRemoteDataSource(
                    service = AcceptModifiedOrderService.instance
                )
            )
        }
        /**
         * Public factory for AcceptModifiedOrderUseCase.
         */
        fun provideAcceptModifiedOrderUseCase(): AcceptModifiedOrderUseCase {
            return AcceptModifiedOrderUseCaseImpl(
                repository = provideAcceptModifiedOrderRepository()
            )
        }
     /**
      * Declining a modified order uses a separate chain from DeclineModifiedOrderService.instance.
      * Nothing here stops a caller from invoking both the accept and the decline use cases.
      */
     private fun provideDeclineModifiedOrderRepository() : IDeclineModifiedOrderRepository {
            return DeclineModifiedOrderRepository(
                remoteDataSource = DeclineModifiedOrderRemoteDataSource(
                    service = DeclineModifiedOrderService.instance
                )
            )
        }
        /**
         * Returns a new DeclineModifiedOrderUseCase per call.
         */
        fun provideDeclineModifiedOrderUseCase(): DeclineModifiedOrderUseCase {
            return DeclineModifiedOrderUseCaseImpl(
                repository = provideDeclineModifiedOrderRepository()
            )
        }
     /**
      * Accepting a cancelled order has its own chain, built from
      * AcceptCancelledOrderService.instance.
      */
     private fun provideAcceptCancelledOrderRepository() : IAcceptCancelledOrderRepository {
            return AcceptCancelledOrderRepository(
                remoteDataSource = AcceptCancelledOrderRemoteDataSource(
                    service = AcceptCancelledOrderService.instance
                )
            )
        }
        /**
         * Public factory for AcceptCancelledOrderUseCase.
         */
        fun provideAcceptCancelledOrderUseCase(): AcceptCancelledOrderUseCase {
            return AcceptCancelledOrderUseCaseImpl(
                repository = provideAcceptCancelledOrderRepository()
            )
        }
        /**
         * Customer info chain: SetCustomerInfoService.instance, then
         * SetCustomerInfoRemoteDataSource, then SetCustomerInfoRepository.
         */
        private fun provideSetCustomerInfoRepository() : ISetCustomerInfoRepository {
            return SetCustomerInfoRepository(
                remoteDataSource = SetCustomerInfoRemoteDataSource(
                    service = SetCustomerInfoService.instance
                )
            )
        }
        /**
         * Returns a new SetCustomerInfoUseCase.
         */
        fun provideSetCustomerInfoUseCase(): SetCustomerInfoUseCase {
            return SetCustomerInfoUseCaseImpl(
                repository = provideSetCustomerInfoRepository()
            )
        }
        /**
         * DetachPM chain built from DetachPMService.instance, kept apart from the DetachPMFromDb
         * chain below.
         */
        private fun provideDetachPMRepository() : IDetachPMRepository {
            return DetachPMRepository(
                remoteDataSource = DetachPMRemoteDataSource(
                    service = DetachPMService.instance
                )
            )
        }
        /**
         * Public factory for DetachPMUseCase. Nothing in this class calls it together with
         * DetachPMUseCase's FromDb counterpart, so any order between the two is the caller's to
         * keep.
         */
        fun provideDetachPMUseCase(): DetachPMUseCase {
            return DetachPMUseCaseImpl(
                repository = provideDetachPMRepository()
            )
        }
        /**
         * DetachPMFromDb chain, wired from its own service, DetachPMFromDbService.instance.
         */
        private fun provideDetachPMFromDbRepository() : IDetachPMFromDbRepository {
            return DetachPMFromDbRepository(
                remoteDataSource = DetachPMFromDbRemoteDataSource(
                    service = DetachPMFromDbService.instance
                )
            )
        }
        /**
         * Returns a new DetachPMFromDbUseCase per call.
         */
        fun provideDetachPMFromDbUseCase(): DetachPMFromDbUseCase {
            return DetachPMFromDbUseCaseImpl(
                repository = provideDetachPMFromDbRepository()
            )
        }
        /**
         * Feedback chain: SendFeedbackService.instance wrapped by SendFeedbackRemoteDataSource and
         * SendFeedbackRepository.
         */
        private fun provideSendFeedbackRepository() : ISendFeedbackRepository {
            return SendFeedbackRepository(
                remoteDataSource = SendFeedbackRemoteDataSource(
                    service = SendFeedbackService.instance
                )
            )
        }
        /**
         * Public factory for SendFeedbackUseCase.
         */
        fun provideSendFeedbackUseCase(): SendFeedbackUseCase {
            return SendFeedbackUseCaseImpl(
                repository = provideSendFeedbackRepository()
            )
        }
        /**
         * Profile deletion chain built from DeleteProfileService.instance.
         */
        private fun provideDeleteProfileRepository() : IDeleteProfileRepository {
            return DeleteProfileRepository(
                remoteDataSource = DeleteProfileRemoteDataSource(
                    service = DeleteProfileService.instance
                )
            )
        }
        /**
         * Returns a new DeleteProfileUseCase. Building it does not call the service; only invoking
         * the use case can.
         */
        fun provideDeleteProfileUseCase(): DeleteProfileUseCase {
            return DeleteProfileUseCaseImpl(
                repository = provideDeleteProfileRepository()
            )
        }
        /**
         * Opening check chain: IsPlaceOpenService.instance, then IsPlaceOpenRemoteDataSource, then
         * IsPlaceOpenRepository.
         */
        private fun provideIsPlaceOpenRepository() : IIsPlaceOpenRepository {
            return IsPlaceOpenRepository(
                remoteDataSource = IsPlaceOpenRemoteDataSource(
                    service = IsPlaceOpenService.instance
                )
            )
        }
        /**
         * Returns a new IsPlaceOpenUseCase per call.
         */
        fun provideIsPlaceOpenUseCase(): IsPlaceOpenUseCase {
            return IsPlaceOpenUseCaseImpl(
                repository = provideIsPlaceOpenRepository()
            )
        }
        /**
         * Registration check chain built from IsUserRegisteredService.instance.
         */
        private fun provideIsUserRegisteredRepository() : IIsUserRegisteredRepository {
            return IsUserRegisteredRepository(
                remoteDataSource = IsUserRegisteredRemoteDataSource(
                    service = IsUserRegisteredService.instance
                )
            )
        }
        /**
         * Public factory for IsUserRegisteredUseCase.
         */
        fun provideIsUserRegisteredUseCase(): IsUserRegisteredUseCase {
            return IsUserRegisteredUseCaseImpl(
                repository = provideIsUserRegisteredRepository()
            )
        }
        /**
         * Payment intent cancellation chain built from CancelPaymentIntentService.instance,
         * separate from the InitPaymentIntent chain.
         */
        private fun provideCancelPaymentIntentRepository() : ICancelPaymentIntentRepository {
            return CancelPaymentIntentRepository(
                remoteDataSource = CancelPaymentIntentRemoteDataSource(
                    service = CancelPaymentIntentService.instance
                )
            )
        }
        /**
         * Returns a new CancelPaymentIntentUseCase per call.
         */
        fun provideCancelPaymentIntentUseCase(): CancelPaymentIntentUseCase {
            return CancelPaymentIntentUseCaseImpl(
                repository = provideCancelPaymentIntentRepository()
            )
        }
        /**
         * Card status chain: SetCardStatusService.instance wrapped by
         * SetCardStatusRemoteDataSource and SetCardStatusRepository. To add a new operation,
         * follow this pattern of a private repository factory returning the interface plus a
         * public use case factory.
         */
        private fun provideSetCardStatusRepository() : ISetCardStatusRepository {
            return SetCardStatusRepository(
                remoteDataSource = SetCardStatusRemoteDataSource(
                    service = SetCardStatusService.instance
                )
            )
        }
        /**
         * Last factory in the companion; like the rest, it builds a fresh SetCardStatusUseCase
         * each time it is called.
         */
        fun provideSetCardStatusUseCase(): SetCardStatusUseCase {
            return SetCardStatusUseCaseImpl(
                repository = provideSetCardStatusRepository()
            )
        }
    }

}
