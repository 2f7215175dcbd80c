package com.calteto.radiofx_kernel.model.apiResponseMessage;

/**
 * The DJ's last pinned post of a station chat. The screens that receive it read no part of it.
 */
public class ApiResponseLastPinMessage {
}
