package com.dalbenia.mobile.data.mapper

import com.dalbenia.mobile.domain.model.Capsule
import com.dalbenia.mobile.domain.model.CapsuleType
import com.dalbenia.mobile.domain.model.Difficulty
import com.dalbenia.mobile.domain.model.LearningRoute
import com.dalbenia.mobile.domain.model.ProfessionalRole
import com.dalbenia.mobile.domain.model.PublishStatus
import com.dalbenia.mobile.domain.model.RouteCapsule
import com.dalbenia.mobile.domain.model.RouteCluster
import com.dalbenia.mobile.domain.model.RouteModule
import com.dalbenia.mobile.domain.model.RouteTree
import com.dalbenia.mobile.domain.model.RouteTreeMeta
import com.dalbenia.mobile.domain.model.SeniorityLevel
import com.dalbenia.mobile.domain.model.SkillDomain
import com.dalbenia.mobile.domain.model.Tool
import com.dalbenia.mobile.domain.repository.CapsuleDetail
import com.dalbenia.mobile.domain.repository.CapsuleSkillContribution
import com.dalbenia.mobile.domain.repository.RoleTargets
import com.dalbenia.mobile.domain.repository.Specialty
import com.dalbenia.mobile.domain.repository.SpecialtyContext
import com.dalbenia.mobile.domain.repository.SpecialtyRef
import com.dalbenia.mobile.network.api.CapsuleDetailResponseDto
import com.dalbenia.mobile.network.api.CapsuleResponseDto
import com.dalbenia.mobile.network.api.DomainResponseDto
import com.dalbenia.mobile.network.api.LearningRouteResponseDto
import com.dalbenia.mobile.network.api.RoleResponseDto
import com.dalbenia.mobile.network.api.RoleTargetsResponseDto
import com.dalbenia.mobile.network.api.RouteTreeResponseDto
import com.dalbenia.mobile.network.api.SpecialtyContextResponseDto
import com.dalbenia.mobile.network.api.SpecialtyResponseDto
import com.dalbenia.mobile.network.api.ToolResponseDto
import kotlin.time.Instant

fun DomainResponseDto.toDomain(): SkillDomain = SkillDomain(id, name, slug, description, icon, aecSectors, displayOrder, isActive)

/**
 * Fields are passed by position, so the argument order must match ProfessionalRole's constructor;
 * only the seniority string is converted, through SeniorityLevel.fromRaw.
 */
fun RoleResponseDto.toDomain(): ProfessionalRole = ProfessionalRole(id, name, slug, aecSector, description, SeniorityLevel.fromRaw(seniorityLevel), isActive)

fun RoleTargetsResponseDto.toDomain(): RoleTargets = RoleTargets(role.toDomain(), skillIds, clusterIds)

fun LearningRouteResponseDto.toDomain(): LearningRoute = LearningRoute(id, domainId, name, slug, description, Difficulty.fromRaw(difficulty), targetRoleId, totalClusters, totalSkills, totalCapsules)

/**
 * A null publishedAt stays null, and a string that Instant.parse cannot read makes it throw;
 * runCatching turns that into null, so one bad timestamp does not fail the whole capsule mapping.
 */
fun CapsuleResponseDto.toDomain(): Capsule = Capsule(
    id = id, instructorId = instructorId, title = title, slug = slug, description = description,
    capsuleType = CapsuleType.fromRaw(capsuleType), videoUrl = videoUrl, thumbnailUrl = thumbnailUrl,
    duration = Capsule.fromSeconds(durationSeconds), difficulty = Difficulty.fromRaw(difficulty),
    status = PublishStatus.fromRaw(status), ceHours = ceHours, ceCategory = ceCategory,
    publishedAt = publishedAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
)

/**
 * The embedded Capsule is built positionally: the instructor id is an empty string, the type is
 * CapsuleType.Unknown, both CE fields are null and the publish time is left to its default. Code
 * reading those fields from a detail therefore cannot rely on them. Skills keep their per-capsule
 * contribution and bloom level, but assessments and resources are reduced to their ids.
 */
fun CapsuleDetailResponseDto.toDomain(): CapsuleDetail = CapsuleDetail(
    capsule = Capsule(id, "", title, slug, description, CapsuleType.Unknown, videoUrl, thumbnailUrl,
        Capsule.fromSeconds(durationSeconds), Difficulty.fromRaw(difficulty), PublishStatus.fromRaw(status), null, null),
    locked = locked, accessLevel = accessLevel,
    skills = skills.map { CapsuleSkillContribution(it.skillId, it.skillName, it.skillSlug, it.contribution, it.bloomLevel) },
    assessmentItemIds = assessments.map { it.itemId },
    resourceIds = resources.map { it.id },
)

/**
 * Builds a three-level tree of clusters, then modules, then capsules. Each level keeps the
 * response's list order and copies the position field as it is, without sorting by it, so display
 * order follows the server's list unless the caller sorts.
 */
fun RouteTreeResponseDto.toDomain(): RouteTree = RouteTree(
    route = RouteTreeMeta(route.id, route.name, route.slug, route.description, route.totalClusters, route.totalCapsules),
    clusters = clusters.map { c ->
        RouteCluster(c.id, c.name, c.slug, c.descriptionShort, c.description, c.position,
            modules = c.modules.map { m ->
                RouteModule(m.id, m.name, m.slug, m.description, m.position,
                    capsules = m.capsules.map { cp ->
                        RouteCapsule(cp.id, cp.title, cp.slug, cp.kind, cp.durationSeconds, cp.position, cp.accessLevel, cp.locked)
                    }
                )
            }
        )
    }
)

fun ToolResponseDto.toDomain(): Tool = Tool(id, name, slug, iconUrl, categories)

fun SpecialtyResponseDto.toDomain(): Specialty = Specialty(
    id, name, slug, description, icon, totalRoutes, totalRoles, comingSoon
)

/**
 * Flattens the nested specialty into three top-level fields and reduces tools and roles to
 * SpecialtyRef id, name and slug triples, dropping their other fields. The actions are passed
 * through unchanged.
 */
fun SpecialtyContextResponseDto.toDomain(): SpecialtyContext = SpecialtyContext(
    specialtyId = specialty.id,
    specialtyName = specialty.name,
    specialtySlug = specialty.slug,
    tools = tools.map { SpecialtyRef(it.id, it.name, it.slug) },
    roles = roles.map { SpecialtyRef(it.id, it.name, it.slug) },
    actions = actions,
)
